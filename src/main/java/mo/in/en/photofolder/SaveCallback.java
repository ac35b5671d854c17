/*
 * Receives PhotoEditor's save outcome for one save started by NFPhotoEditor.handleSaveResult. On
 * success it publishes through the editor's FileSaveHelper, closes the spinner, returns the path
 * and fileName as a RESULT_OK intent and finishes the editor; on failure it closes the spinner and
 * shows a message, leaving the editor open.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.content.Intent;

import ja.burhanrashid52.photoeditor.PhotoEditor;

class SaveCallback implements PhotoEditor.OnSaveListener {
    final NFPhotoEditor editor;
    final String fileName;

    SaveCallback(NFPhotoEditor editor, String fileName) {
        this.editor = editor;
        this.fileName = fileName;
    }

    @Override
    public void onSuccess(String path) {
        editor.fileSaveHelper.publishPending(editor.getContentResolver());
        editor.dismissProgress();
        // For example, "/dir/a.png" becomes "/dir/<fileName>". Only the last segment changes.
        path = path.substring(0, path.lastIndexOf("/") + 1) + fileName;

        Intent result = new Intent();
        result.putExtra("ImagePath", path);
        result.putExtra("ImageName", fileName);
        editor.setResult(Activity.RESULT_OK, result);
        editor.finish();

        editor.showMessage("Image Saved Successfully");
    }

    @Override
    public void onFailure(Exception exception) {
        editor.dismissProgress();
        editor.showMessage("Failed to save Image");
    }
}
