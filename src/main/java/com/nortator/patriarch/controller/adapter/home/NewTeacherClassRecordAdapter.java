/*
 * Adapter for NewTeacherRecordBean rows, each built as a NewTeacherClassRecordHolder. That holder
 * does all the binding.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.ViewGroup;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.nortator.patriarch.model.bean.NewTeacherRecordBean;

public class NewTeacherClassRecordAdapter extends RecyclerArrayAdapter<NewTeacherRecordBean> {

    public NewTeacherClassRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolders(ViewGroup parent, int viewType) {
        return new NewTeacherClassRecordHolder(parent);
    }
}
