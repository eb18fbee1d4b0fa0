/*
 * Binds one file entry to a row: name, size, an icon chosen from the extension at the end of the
 * file name, and a delete button. The button's visibility follows the flag passed in by the
 * adapter, and its colour depends on whether the entry has a file path. The constructor sets the
 * row's content to the full screen width, which leaves the delete button beyond the visible area
 * until the scroll view is scrolled. delete and scrollBaseView are public so the adapter can
 * attach its listeners and read the button's width.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.utils.DensityUtils;
import com.telreza.view.custom.controls.CHorizontalScrollView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.AddPrintFileBean;

public class AddPrintFileHolder extends BaseViewHolder<AddPrintFileBean> {

    public TextView delete;
    private ImageView iv_img;
    private TextView tv_name;
    private TextView tv_size;
    public CHorizontalScrollView scrollBaseView;

    /**
     * Fixed at construction, so every row from one adapter shows or hides the button alike.
     */
    private boolean showDelete;// 是否显示右边删除按钮

    public AddPrintFileHolder(ViewGroup parent, boolean showDelete) {
        super(parent, R.layout.item_addprintfile);
        this.showDelete = showDelete;
        iv_img = $(R.id.iv_img);
        tv_name = $(R.id.tv_name);
        tv_size = $(R.id.tv_size);
        delete = $(R.id.delete);
        scrollBaseView = $(R.id.scroll_view);
        RelativeLayout item_server = $(R.id.item_server);
        ViewGroup.LayoutParams layoutParams = item_server.getLayoutParams();
        // The screen width is read at run time, so the content matches the width of whatever
        // device the row is shown on.
        layoutParams.width = DensityUtils.getScreenWidth(getContext());
        item_server.setLayoutParams(layoutParams);
    }

    @Override
    public void setData(AddPrintFileBean bean) {
        super.setData(bean);
        tv_name.setText(bean.getFileName());
        tv_size.setText(bean.getFileSize());

        // Visibility is set on every bind, because a recycled row keeps whatever state the
        // previous entry left on it.
        if (showDelete) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        // Entries whose path is null or empty get a grey button and the rest a red one;
        // TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(bean.getFilePath())) {
            delete.setBackgroundColor(getContext().getResources().getColor(R.color.grey_hint));
        } else {
            delete.setBackgroundColor(getContext().getResources().getColor(R.color.red));
        }

        // Takes the text after the last dot, lower-cased, e.g. "Report.PDF" gives "pdf"; a name
        // with no dot gives lastIndexOf -1, so the whole name is used and "readme" falls to the
        // other icon.
        String fileType = bean.getFileName().substring(bean.getFileName().lastIndexOf(".") + 1).toLowerCase();
        if ("jpg".equals(fileType) || "JPG".equals(fileType) ||
                "png".equals(fileType) || "PNG".equals(fileType) ||
                "jpeg".equals(fileType) ||
                "bmp".equals(fileType)) {
            // jpg, png, jpeg and bmp extensions all map to the one picture icon.
            iv_img.setImageResource(R.mipmap.picture);
        } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
            iv_img.setImageResource(R.mipmap.ppt);
        } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
            iv_img.setImageResource(R.mipmap.excel);
        } else if (fileType.equals("doc") || fileType.equals("docx")) {
            iv_img.setImageResource(R.mipmap.word);
        } else if (fileType.equals("pdf")) {
            iv_img.setImageResource(R.mipmap.pdf);
        } else {
            // Any extension not listed above, including a name without a dot, gets the generic
            // icon.
            iv_img.setImageResource(R.mipmap.other);
        }
    }
}
