/*
 * Shows one notice fetched by id and lets the parent copy its link and mark it finished. initParms
 * reads noticeId, completeId, isfinish and isread from the bundle. initData first posts a read
 * mark when isread is false, then fetches the detail and fills the title, date, scrollable
 * content, optional link row and attachment list. The finish button is shown only when isfinish
 * was false, and a successful finish request hides it. noticeId selects what is displayed, while
 * both status updates send completeId.
 */
package com.nortator.patriarch.controller.activity.inform;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.utils.StringUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.adapter.InforMationFileAdapter;
import com.nortator.patriarch.controller.adapter.home.BookErrorAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.model.bean.InformationBean;

import java.util.List;

public class InformationDetailActivity extends BaseActivity {
    private ImageView iv_finish;
    /**
     * Both ids default to -1 when the extra is absent and are then sent as-is in the request
     * parameters.
     */
    private int noticeId = -1;
    private int completeId = -1;
    private LinearLayout ll_url;
    private TextView tv_title,tv_date,tv_data,tv_url;
    private Button bt_copy,bt_finish;
    private ListView lv_fujian;
    private BookErrorAdapter adapter;
    /**
     * Bundle.getBoolean defaults to false, so a missing isread triggers a read mark and a missing
     * isfinish shows the finish button.
     */
    private boolean isfinish = false;
    private boolean isread = false;
    private InforMationFileAdapter fileAdapter;
    @Override
    public int bindLayout(){
        return R.layout.activity_information_detail;
    }
    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.iv_finish:
                finish();
                break;
            case R.id.bt_finish:
                setNoticeFinish();
                break;
            case R.id.bt_copy:
                // Copies the trimmed link text that onSuccess put into tv_url; the toast appears
                // right after setText.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tv_url.getText().toString().trim());
                ToastUtils.show(mContext,"复制成功",Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override
    public void initParms(Bundle parms) {
        // parms is dereferenced directly, so this screen expects to be started with extras.
        noticeId = parms.getInt("noticeId",-1);
        completeId = parms.getInt("completeId",-1);
        isfinish = parms.getBoolean("isfinish");
        isread = parms.getBoolean("isread");
    }

    @Override
    public void initView(View view) {
        iv_finish = findViewById(R.id.iv_finish);
        tv_title = findViewById(R.id.tv_title);
        tv_date = findViewById(R.id.tv_date);
        tv_data = findViewById(R.id.tv_data);
        tv_url = findViewById(R.id.tv_url);
        ll_url = findViewById(R.id.ll_url);
        bt_copy = findViewById(R.id.bt_copy);
        bt_finish = findViewById(R.id.bt_finish);
        lv_fujian = findViewById(R.id.lv_fujian);
        // Attachments stay hidden until the detail response reports at least one file.
        lv_fujian.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        iv_finish.setOnClickListener(this);
        bt_finish.setOnClickListener(this);
        bt_copy.setOnClickListener(this);
    }

    @Override
    public void initData(Context mContext) {
        // The read mark is sent without waiting for its answer; the detail request below starts
        // immediately and does not depend on it.
        if(!isread){
            changeInformHasRead();
        }
        // Built as a plain query string, e.g. noticeId 42 gives "noticeId=42", passed as the last
        // argument of the request.
        String param = "noticeId="+noticeId;
        HttpNetWork.get(mContext,"https://mparent.schoolapp.example/app/notice/noticeDetail",true,"加载中...",false,new ResultCallback<ResponseData<InformationBean>>() {

            @Override
            public void onSuccess(ResponseData<InformationBean> data) {
                InformationBean bean = data.getResult();
                // A null result or a failed request leaves the views exactly as the layout defines
                // them, with no message to the user.
                if(bean!=null){
                    tv_title.setText(bean.getTitle());
                    tv_date.setText(bean.getCreateTime());
                    tv_data.setText(bean.getContent());
                    // ScrollingMovementMethod lets long content scroll inside the TextView itself.
                    tv_data.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // The link row and its text are hidden or shown together; only when shown does
                    // tv_url hold the text that bt_copy copies.
                    if(StringUtils.isEmpty(bean.getLinkUrl())){
                        tv_url.setVisibility(View.GONE);
                        ll_url.setVisibility(View.GONE);
                    }else{
                        tv_url.setVisibility(View.VISIBLE);
                        ll_url.setVisibility(View.VISIBLE);
                        tv_url.setText(bean.getLinkUrl());
                    }
                    List<InformationBean.FilesBean> fileList = bean.getFiles();
                    if(fileList!=null&&fileList.size()>0){
                        lv_fujian.setVisibility(View.VISIBLE);
                        fileAdapter = new InforMationFileAdapter(fileList,InformationDetailActivity.this);
                        lv_fujian.setAdapter(fileAdapter);
                        // The list gets a fixed height large enough for every attachment row, so
                        // all of them are laid out at once rather than scrolled within the list.
                        setListViewHeightBasedOnChildren(lv_fujian);
                    }else{
                        lv_fujian.setVisibility(View.GONE);
                    }
                    // isfinish comes from the launching bundle, so a notice already finished never
                    // offers the button again.
                    if(isfinish){
                        bt_finish.setVisibility(View.GONE);
                    }else{
                        bt_finish.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        },param);
    }
    /**
     * Sums the measured height of every adapter row plus one divider between each pair and sets
     * that as the list height. Example: 3 rows of 120px with a 2px divider give 360 + 2 × 2 =
     * 364px. A null list or adapter leaves the height untouched.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        if (listView == null) {

            return;

        }

        // 获取ListView对应的Adapter

        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {

            return;

        }

        int totalHeight = 0;
        // A fresh row view is created for each position (no convertView), only to be measured.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With one item the divider term is 0 × divider, so a single row gets exactly its own
        // height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);

    }
    /**
     * Posts completeId to the read-status endpoint; both callbacks are empty, so success and
     * failure look the same on screen.
     */
    private void changeInformHasRead(){
        String param = "completeId="+completeId;
        HttpNetWork.post(mContext, "https://mparent.schoolapp.example/app/notice/updateNoticeRead", true, "加载中...", false,false, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> data) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        },param);
    }
    /**
     * Posts completeId to the status endpoint; only a success hides the button, so after a failure
     * the user can tap again.
     */
    private void setNoticeFinish(){
        String param = "completeId="+completeId;
        HttpNetWork.post(mContext,"https://mparent.schoolapp.example/app/notice/updateNoticeStatus",true,"加载中...",false,false,new ResultCallback<ResponseData<String>>() {

            @Override
            public void onSuccess(ResponseData<String> data) {
                bt_finish.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Exception e) {

            }
        },param);
    }
}
