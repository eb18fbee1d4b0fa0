/*
 * Creates a BookErrorHolder for each row and hands it two screen-owned views, the total-count text
 * and the select-all icon, plus the flag that shows the per-row selection box. The holders write
 * to those views whenever a row's selection changes.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.BookErrorBean;

public class BookErrorAdapter extends RecyclerArrayAdapter<BookErrorBean> {
    private boolean isCanload;
    private TextView tv_havechoiceanum;
    private ImageView iv_choiceall;
    /**
     * Only the most recently created holder is kept; each onCreateViewHolders call replaces it.
     */
    private BookErrorHolder bookErrorHolder;

    public BookErrorAdapter(Context context, TextView tv_havechoiceanum, ImageView iv_choiceall, boolean isCanload) {
        super(context);
        this.isCanload = isCanload;
        this.tv_havechoiceanum = tv_havechoiceanum;
        this.iv_choiceall = iv_choiceall;
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        bookErrorHolder = new BookErrorHolder(parent, tv_havechoiceanum, iv_choiceall, isCanload);
        return bookErrorHolder;
    }

}
