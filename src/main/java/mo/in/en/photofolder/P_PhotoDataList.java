package mo.in.en.photofolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The photo rows of a grid (id, path, photo_name, comment, date), handed to the viewer and the
 * slide show as the "photoFolder" extra.
 */
public class P_PhotoDataList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getDataList() {
		return dataList;
	}

	public void addPhotoData(Map<String, String> data) {
		dataList.add(data);
	}

	public void clearData() {
		dataList.clear();
	}
}
