/*
 * Backs a file-picker list in which row 0 is a fixed ". . ." folder row and each later row shows
 * the currentFlieList entry at position - 1, with a folder icon for directories and a file icon
 * plus a tick/untick toggle for files. getView binds the row, then configCheckBoxList attaches
 * click handlers that flip the toggle, rewrite the entry's selected flag inside currentFlieList
 * and add it to or remove it from currentFlieListSelece. Callers read the choices through
 * getCurrentFlieListSelece, and every notifyDataSetChanged empties that list, so it has to be read
 * before the data is refreshed.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.EnclosureFileInfor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理的文件数据适配
 */
public class EnclosureFileAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor rather than copied, and the toggle handlers replace
     * and reinsert entries in this same list.
     */
    private List<EnclosureFileInfor> currentFlieList; //当前文件目录
    private Context context;
    /**
     * Entries ticked since the last notifyDataSetChanged, in the order they were ticked.
     */
    private List<EnclosureFileInfor> currentFlieListSelece = new ArrayList<>(); //选择后文件目录

    public EnclosureFileAdapter(List<EnclosureFileInfor> currentFlieList, Context context) {
        this.currentFlieList = currentFlieList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0, so 3 entries give 4 rows and row 3 reads
        // entry 2.
        return currentFlieList.size() + 1; //在头部增加一项
    }

    @Override
    public Object getItem(int position) {
        // Item lookup and ids are unused, because getView resolves each row straight from
        // currentFlieList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A layout is inflated only when the list has no recycled row; a recycled row reuses its
        // ViewHolder from the tag, so every branch below sets both toggle icons to clear the
        // previous row's state.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_file_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) { //头部
            holder.ivFile.setImageResource(R.mipmap.icon_shangchuan_morenwenjianjia);
            holder.iv_choice_true.setVisibility(View.GONE);
            holder.iv_choice_false.setVisibility(View.GONE);
            holder.txtFlie.setText(". . .");
        } else { //文件项
            // Shifted by one because row 0 is the header.
            final EnclosureFileInfor enclosureFileInfor = currentFlieList.get(position - 1);
            File file = enclosureFileInfor.getFile();
            // Only regular files get a visible toggle; directories hide both icons, so they cannot
            // be ticked.
            if (file.isFile()) {
                holder.ivFile.setImageResource(R.mipmap.icon_shangchuan_wenjiannew);
                if (enclosureFileInfor.isSelece()) {
                    holder.iv_choice_false.setVisibility(View.GONE);
                    holder.iv_choice_true.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_choice_false.setVisibility(View.VISIBLE);
                    holder.iv_choice_true.setVisibility(View.GONE);
                }
            } else {
                holder.ivFile.setImageResource(R.mipmap.icon_shangchuan_morenwenjianjia);
                holder.iv_choice_true.setVisibility(View.GONE);
                holder.iv_choice_false.setVisibility(View.GONE);
            }
            holder.txtFlie.setText(file.getName());

            // Reattached on every bind so the handlers capture this row's position and entry, not
            // those of the row the view was recycled from.
            configCheckBoxList(holder, position, enclosureFileInfor);
        }

        return convertView;
    }

    /**
     * 监听勾选
     */
    private void configCheckBoxList(final ViewHolder holder, final int position, final EnclosureFileInfor enclosureFileInfor) {
        // Unticking flips the icons back, takes the entry at the captured position out of the
        // selection list and clears its flag.
        holder.iv_choice_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnclosureFileInfor listedInfor = currentFlieList.get(position - 1);
                holder.iv_choice_false.setVisibility(View.VISIBLE);
                holder.iv_choice_true.setVisibility(View.GONE);

                // Removal relies on equals against the instance the tick handler stored, which is
                // the one currently at position - 1.
                currentFlieListSelece.remove(currentFlieList.get(position - 1));

                // Removing and re-adding at the same index keeps the list order unchanged while
                // the flag is cleared.
                currentFlieList.remove(listedInfor);
                listedInfor.setSelece(false);
                currentFlieList.add(position - 1, listedInfor);
            }
        });

        // Ticking replaces the entry with a new EnclosureFileInfor for the same file with its flag
        // set to true, and that new instance is the one added to the selection list.
        holder.iv_choice_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.iv_choice_false.setVisibility(View.GONE);
                holder.iv_choice_true.setVisibility(View.VISIBLE);
                currentFlieList.remove(position - 1);
                currentFlieList.add(position - 1, new EnclosureFileInfor(enclosureFileInfor.getFile(), true));

                currentFlieListSelece.add(currentFlieList.get(position - 1));
            }
        });
    }


    /**
     * Returns the adapter's own list, which the next notifyDataSetChanged clears, so a caller that
     * needs the choices after a refresh must keep its own copy.
     */
    public List<EnclosureFileInfor> getCurrentFlieListSelece() {
        return currentFlieListSelece;
    }

    /**
     * 适配单元ViewHolder
     */
    class ViewHolder {
        ImageView ivFile;
        TextView txtFlie;
        ImageView iv_choice_true;
        ImageView iv_choice_false;

        public ViewHolder(View view) {
            ivFile = view.findViewById(R.id.ivFile);
            txtFlie = view.findViewById(R.id.txtFlie);
            iv_choice_true = view.findViewById(R.id.iv_choice_true);
            iv_choice_false = view.findViewById(R.id.iv_choice_false);
        }
    }


    @Override
    public void notifyDataSetChanged() {
        // The base call runs first so the rows rebind, and the selection list is then emptied
        // whatever flags the entries still carry.
        super.notifyDataSetChanged();
        //刷新后清空已选列表
        currentFlieListSelece.clear();
    }
}
