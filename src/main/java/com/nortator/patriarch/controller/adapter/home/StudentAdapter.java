/*
 * Binds a list of student records to rows of a classic list view, showing each student's picture,
 * name, school and an unread-notice marker. getView inflates a row only when no recycled view is
 * given, caches its child views in a ViewHolder stored as the view's tag, and then fills every
 * child from the student at that position. The adapter reads the list it was handed on each call,
 * so changes to that list show on the next redraw.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.view.custom.controls.MyImageView;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.StudentBean;

import java.util.List;

public class StudentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount and getView read it directly, so a null list fails
     * on the first getCount call.
     */
    private List<StudentBean> studentBeanList;
    private Context context;


    public StudentAdapter(Context context, List<StudentBean> studentBeanList) {
        this.studentBeanList = studentBeanList;
        this.context = context;
    }


    @Override
    public int getCount() {
        return studentBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentAdapter.ViewHolder holder;
        // Reuses a recycled row when the list view supplies one, so only a new row pays for
        // inflation and the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_homestudent, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentBean studentBean = studentBeanList.get(position);
        // The picture path from the bean is appended to a fixed image host prefix to build the
        // full address.
        holder.myiv_me_head.setUrl("https://img.example" + studentBean.getPic());
        holder.tv_studentname.setText(studentBean.getName());
        holder.tv_studentschool.setText(studentBean.getSchool());
        // Both branches set the marker's visibility because a recycled row may still show the
        // previous student's state.
        if (studentBean.isNoticeNotRead()) {
            holder.v_msg.setVisibility(View.VISIBLE);
        } else {
            holder.v_msg.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Looks up the row's child views once, so later binds of the same row skip the search.
     */
    class ViewHolder {

        MyImageView myiv_me_head;

        TextView tv_studentname;
        TextView tv_studentschool;
        View v_msg;

        public ViewHolder(View view) {

            myiv_me_head = view.findViewById(R.id.myiv_me_head);

            tv_studentname = view.findViewById(R.id.tv_studentname);
            tv_studentschool = view.findViewById(R.id.tv_studentschool);
            v_msg = view.findViewById(R.id.v_msg);

        }
    }


}
