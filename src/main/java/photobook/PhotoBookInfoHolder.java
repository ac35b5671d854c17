package photobook;

/**
 * Holds, for the life of the process, the photobook info (the JSON string the getPhotoBookInfo
 * call returns) until the print page reads it.
 */
public class PhotoBookInfoHolder {
    private static PhotoBookInfoHolder instance;
    private String bookInfo = "";

    public static synchronized PhotoBookInfoHolder getInstance() {
        if (instance == null) instance = new PhotoBookInfoHolder();
        return instance;
    }

    public void setBookInfo(String bookInfo) {
        this.bookInfo = bookInfo;
    }

    public String getBookInfo() {
        return bookInfo;
    }
}
