/*
 * Supplies swipe-to-reveal rows of files to print, each built by AddPrintFileHolder, and reports
 * row taps and deletions to one registered RemoveInterface. preScrollView holds the row that last
 * reported through its scroll view. Opening a different row, or tapping any delete button, closes
 * that row. Positions passed to the listener have the header count subtracted, so they index the
 * data list. setOnRemoverClick may be called before or after rows are created, because both
 * listeners read the field only when they fire.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.CHorizontalScrollView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.AddPrintFileBean;

public class AddPrintFileAdapter extends RecyclerArrayAdapter<AddPrintFileBean> {

    /**
     * Shared by every row this adapter creates: it is replaced on each onItemUpdate and closed by
     * any delete tap.
     */
    private CHorizontalScrollView preScrollView;
    private boolean showDelete;// 是否显示右边删除按钮

    public AddPrintFileAdapter(Context context, boolean showDelete) {
        super(context);
        this.showDelete = showDelete;
    }


    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        final AddPrintFileHolder deleteItemHolder = new AddPrintFileHolder(parent, showDelete);
        deleteItemHolder.scrollBaseView.setScrollClickListener(new CHorizontalScrollView.OnScrollClickListener() {
            @Override
            public void onItemUpdate(CHorizontalScrollView selfView, boolean isOperate) {
                if (isOperate && onRemoverClick != null) {
                    // Subtracting headers.size() turns the adapter position into a data index,
                    // e.g. adapter position 3 with one header gives index 2.
                    onRemoverClick.onItemClick(deleteItemHolder.getAdapterPosition() - headers.size());
                }
                // Only a different row is closed, so a row reporting again does not close itself.
                if (preScrollView != null && preScrollView != selfView) {
                    preScrollView.closeView(preScrollView);
                }
                preScrollView = selfView;
            }
        });
        // The delete button is not laid out yet, so its width is read from its layout.
        deleteItemHolder.scrollBaseView.setCritical(deleteItemHolder.delete.getLayoutParams().width);
        deleteItemHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open row is closed before the removal is reported, so the scroll view is
                // back at rest when the listener changes the data.
                if (preScrollView != null) {
                    preScrollView.closeView(preScrollView);
                }
                if (onRemoverClick != null) {
                    // Same header offset as in onItemUpdate, so removeItem and onItemClick receive
                    // the same index for the same row.
                    onRemoverClick.removeItem(deleteItemHolder.getAdapterPosition() - headers.size());
                }
            }
        });
        return deleteItemHolder;
    }

    public void setOnRemoverClick(RemoveInterface onRemoverClick) {
        this.onRemoverClick = onRemoverClick;
    }

    /**
     * Null until setOnRemoverClick is called; each listener checks it before use, so taps before
     * then report nothing.
     */
    private RemoveInterface onRemoverClick;

    public interface RemoveInterface {
        void removeItem(int position);

        void onItemClick(int position);
    }


}
