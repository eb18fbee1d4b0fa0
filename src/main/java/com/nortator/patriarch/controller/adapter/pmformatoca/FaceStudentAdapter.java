/*
 * Drop-down adapter listing students by name during face capture. getItem returns the whole
 * StudentBean so a caller can read the chosen student's fields. getItemId is simply the position,
 * and recycled rows have only their name text rebound.
 */
package com.nortator.patriarch.controller.adapter.pmformatoca;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortator.patriarch.model.bean.StudentBean;
import com.telreza.vschoolpatriarch.R;

import java.util.List;

/**
 * 人脸采集时选择学生的下拉列表
 */
public class FaceStudentAdapter extends BaseAdapter {

    private Context context;
    private List<StudentBean> students;

    public FaceStudentAdapter(Context context, List<StudentBean> students) {
        this.context = context;
        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_face_student, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(students.get(position).getName());
        return convertView;
    }
}
