/*
 * Lists the parents linked to the current student and lets the user add one, up to four. The
 * student id is read from shared preferences on each request. getData loads the list into the
 * adapter at start, and again when AddParentActivity returns RESULT_OK for request code 1000. The
 * add button first asks the server how many parents exist and opens the add screen only when the
 * count is below 4.
 */
package com.nortator.patriarch.controller.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.pmformatoca.LookParentAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.LookParentsBean;

import java.util.List;

/**
 * 查看家长
 */
public class LookParentActivity extends BaseActivity {
    private ImageView iv_finish;
    private EasyRecyclerView easyRecyclerView;
    private LookParentAdapter adapter;
    private TextView tv_add;

    @Override
    public int bindLayout() {
        return R.layout.activity_look_parent;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView(View view) {
        iv_finish = $(R.id.iv_finish);
        tv_add = $(R.id.tv_add);

        // Listeners are set here instead of in setListener, which is left empty.
        iv_finish.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        easyRecyclerView = $(R.id.easy_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        easyRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LookParentAdapter(mContext);
        // The adapter starts empty; getData fills it once the request returns.
        easyRecyclerView.setAdapterWithProgress(adapter);
        adapter.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1000 ties this result to the add screen launched below. Other request codes, or a
        // cancelled add, leave the list untouched.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            getData();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initData(Context context) {
        getData();
    }

    private void getData() {
        // The stored id is cast to int; when none is stored, the default -1 is sent, giving
        // studentId=-1.
        String params_data = "studentId=" + (int) SPUtils.get(mContext, "studentid", -1);
        HttpNetWork.get(mContext, "https://api.school.example/app/parent/getParentList", true, "加载中...", false, new ResultCallback<ResponseData<List<LookParentsBean>>>() {
            @Override
            public void onSuccess(ResponseData<List<LookParentsBean>> response) {
                List<LookParentsBean> result = response.getResult();
                // Clearing before adding replaces the rows instead of appending, so a refresh
                // after adding a parent does not duplicate entries.
                adapter.clear();
                adapter.addAll(result);
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params_data);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish: //关闭
                finish();
                break;
            case R.id.tv_add://添加家长
                // The id is read again here, so the count is for the same student whose parents
                // the list shows.
                String params = "studentId=" + (int) SPUtils.get(this, "studentid", -1);
                HttpNetWork.get(this, "https://api.school.example/app/parent/findParentNum", false, "", false, new ResultCallback<ResponseData<Integer>>() {
                    @Override
                    public void onSuccess(ResponseData<Integer> response) {
                        // For example, a count of 3 opens the add screen, while a count of 4 or
                        // more shows the limit toast.
                        if (response.getResult() < 4) {
                            startActivityForResult(new Intent(mContext, AddParentActivity.class), 1000);
                        } else {
                            ToastUtils.showShort(LookParentActivity.this, "最多添加4位家长");
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }, params);
                break;
        }
    }
}
