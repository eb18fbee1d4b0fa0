package com.telreza.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Dialog with a title and one text field. OK hands the text back with the row and column it was
 * opened for.
 */
public class EditDialog {
    private final Context context;
    private final String title;
    private OnClick click;

    public interface OnClick {
        void yesClick(String text, int row, int col);

        void noClick();
    }

    public EditDialog(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void setClick(OnClick click) {
        this.click = click;
    }

    public void showDlg(final int row, final int col) {
        final EditText editText = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", (dialog, which) -> click.yesClick(editText.getText().toString(), row, col))
                .setNegativeButton("取消", (dialog, which) -> click.noClick())
                .show();
    }
}
