/*
 * Lets the user tag an error-book question with error reasons, an importance degree, a mastery
 * level and question sources, then saves those tags. initData reads the stored student id and
 * calls getTermData, which fills four RecyclerView chip grids and preselects the codes the server
 * flags as checked. The click listeners set up in initView then keep causes, source,
 * importanceDegree and masteryLevel in step with the user's taps. The reason and source grids end
 * with a custom entry that opens a text dialog and posts the new label through addReason or
 * addOrigin. Submit joins the collected codes and posts them together with ids taken from bean.
 */
package com.nortator.patriarch.controller.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.G;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.utils.validatorUtils;
import com.telreza.view.custom.controls.easyrecyclerview.decoration.SpaceDecoration;
import com.telreza.vschoolpatriarch.R;
import com.google.gson.Gson;
import com.nortator.patriarch.controller.activity.home.ResultActivity;
import com.nortator.patriarch.controller.adapter.home.CheckBoxAdapter;
import com.nortator.patriarch.controller.adapter.home.SingleChoiceAdapter;
import com.nortator.patriarch.controller.app.MyApplication;
import com.nortator.patriarch.controller.base.BaseFragment;
import com.nortator.patriarch.model.bean.ErrorTagBean;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;
import com.nortator.patriarch.model.bean.NewErrorBookSavePaiMsgBean;
import com.nortator.patriarch.model.bean.NewErrorBookSearchTermBean;

import java.util.ArrayList;
import java.util.List;

public class ErrorTagFragment extends BaseFragment {
    /**
     * listReason is what the reason grid shows; listReasonAll holds the complete list, footer
     * included, so collapse and expand can rebuild listReason from it.
     */
    List<ErrorTagBean> listReason=new ArrayList<>();
    List<ErrorTagBean> listReasonAll=new ArrayList<>();
    List<ErrorTagBean> listLevel=new ArrayList<>();
    List<ErrorTagBean> listMaster=new ArrayList<>();
    List<ErrorTagBean> listOrigin=new ArrayList<>();
    RecyclerView rvReason;
    private LinearLayout llIsExpand;
    private TextView tvIsExpand,tvSubmit;
    private ImageView ivIsExpand;

    CheckBoxAdapter errorReasonAdapter;
    SingleChoiceAdapter errorLevelAdapter;
    SingleChoiceAdapter errorMasterAdapter;
    CheckBoxAdapter errorOriginAdapter;
    RecyclerView rvLevel,rvMaster,rvOrigin;
    private NewErrorBookPaiMsgBean bean;
    /**
     * Read from shared preferences in initData, with -1 when nothing is stored, and sent with
     * every request.
     */
    private int studentId;
    /**
     * Keeps the bean in a plain field; if it is still null when initView runs, G.bean is used
     * instead.
     */
    public static ErrorTagFragment newInstance(NewErrorBookPaiMsgBean bean) {
        ErrorTagFragment fragment = new ErrorTagFragment();
        fragment.bean=bean;
        return fragment;
    }
    /**
     * Only swaps the bean and reloads nothing, so the grids keep what getTermData already fetched
     * while submitData reads its ids from the new bean.
     */
    public void updataBean(NewErrorBookPaiMsgBean bean){
        this.bean=bean;
    }

    @Override
    protected void onStartLoadData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_submit) {
            submitData();
        }else if (v.getId()==R.id.ll_is_expand){
            // Both branches rebuild listReason from listReasonAll. Expanding shows every entry;
            // collapsing keeps the first 11, so 20 reasons plus the footer (21 items) collapse to
            // 11. getTermData fills listReason with the whole list while isExpand is still false,
            // so the first tap also shows all.
            listReason.clear();
            if (!isExpand){
                isExpand=true;
                listReason.addAll(listReasonAll);
                tvIsExpand.setText("收起");
                ivIsExpand.setImageResource(R.drawable.icon_blue_up);
            }else {
                isExpand=false;
                tvIsExpand.setText("展开");
                ivIsExpand.setImageResource(R.drawable.icon_blue_down);
                for (int i = 0; i < listReasonAll.size(); i++) {
                    if (listReason.size()<11){
                        listReason.add(listReasonAll.get(i));
                    }

                }
            }
            // The adapter was given listReason itself, so notifying is enough to redraw after the
            // list is refilled.
            errorReasonAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void initView() {
        // A bean must exist before getTermData runs, because it reads the period, subject and
        // mistake mark from it.
        if (bean==null){
            bean=G.bean;
        }
        tvSubmit=$(R.id.tv_submit);
        llIsExpand=$(R.id.ll_is_expand);
        rvReason=$(R.id.rv_reason);
        tvIsExpand=$(R.id.tv_is_expand);
        ivIsExpand=$(R.id.iv_is_expand);
        // Each grid gets its own horizontal ChipsLayoutManager, because a layout manager can be
        // attached to only one RecyclerView.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(mContext).setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rvReason.addItemDecoration(new SpaceDecoration(10));
        rvReason.setLayoutManager(chipsLayoutManager);
        errorReasonAdapter = new CheckBoxAdapter(mContext,listReason,2);
        errorReasonAdapter.setOnItemClickListener((view, position) -> {
            // addFooter marks its entry with type 1, so tapping that entry opens the input dialog
            // instead of toggling a reason.
            if (listReason.get(position).getType()==1){//自定义标签项
                PpwDesDialogUtils.showEdtDialogPPw(mContext, "错因", "最多输入8个字", "确认", s -> {
                    // The name is checked in order: empty, longer than 8 (String length, so UTF-16
                    // units), then emoji; only a name that passes all three is posted through
                    // addReason.
                    if (!TextUtils.isEmpty(s)) {
                        if (s.length()>8){
                            ToastUtils.showShort(mContext, "最大只能输入8个字");
                        }else {
                            if (validatorUtils.containsEmoji(s)){
                                ToastUtils.showShort(mContext,"不能输入表情！");  //输入框输了表情，进行提示
                            }else {
                                addReason(s);
                            }

                        }

                    } else {
                        ToastUtils.showShort(mContext, "请输入标签名");
                    }

                });
            }else {
                // isChecked 0 adds the code while fewer than three are on (the adapter refuses a
                // fourth), and anything else removes it.
                if (listReason.get(position).getIsChecked()==0 && errorReasonAdapter.positionSet.size()<=2){
                    causes.add(listReason.get(position).getCode());
                }else {
                    causes.remove(listReason.get(position).getCode());
                }
            }
        });
        rvLevel=$(R.id.rv_level);
        ChipsLayoutManager chipsLayoutManager1 = ChipsLayoutManager.newBuilder(mContext).setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rvLevel.setLayoutManager(chipsLayoutManager1);
        rvLevel.addItemDecoration(new SpaceDecoration(10));
        errorLevelAdapter = new SingleChoiceAdapter(mContext,listLevel);
        errorLevelAdapter.setOnItemClickListener((view, position) -> {
            // Single choice: a flag of 0 at the moment of the tap stores that code, and any other
            // value empties importanceDegree, so submit then sends an empty string.
            if (listLevel.get(position).getIsChecked()==0){
                importanceDegree=listLevel.get(position).getCode();
            }else {
                importanceDegree="";
            }
            Log.d("importanceDegree",importanceDegree);
        });
        rvMaster=$(R.id.rv_master);
        ChipsLayoutManager chipsLayoutManager2 = ChipsLayoutManager.newBuilder(mContext).setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rvMaster.setLayoutManager(chipsLayoutManager2);
        rvMaster.addItemDecoration(new SpaceDecoration(10));
        errorMasterAdapter = new SingleChoiceAdapter(mContext,listMaster);
        errorMasterAdapter.setOnItemClickListener((view, position) -> {
            // Same single-choice rule as the level grid, applied to masteryLevel.
            if (listMaster.get(position).getIsChecked()==0){
                masteryLevel=listMaster.get(position).getCode();
            }else {
                masteryLevel="";
            }
            Log.d("masteryLevel",masteryLevel);
        });
        rvOrigin=$(R.id.rv_origin);
        ChipsLayoutManager chipsLayoutManager3 = ChipsLayoutManager.newBuilder(mContext).setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        rvOrigin.setLayoutManager(chipsLayoutManager3);
        rvOrigin.addItemDecoration(new SpaceDecoration(10));
        errorOriginAdapter = new CheckBoxAdapter(mContext,listOrigin,2);
        errorOriginAdapter.setOnItemClickListener((view, position) -> {
            // Same footer flow and input checks as the reasons, but the name goes to addOrigin.
            if (listOrigin.get(position).getType()==1){//自定义标签项
                PpwDesDialogUtils.showEdtDialogPPw(mContext, "错题来源", "最多输入8个字", "确认", s -> {
                    if (!TextUtils.isEmpty(s)) {
                        if (s.length()>8){
                            ToastUtils.showShort(mContext, "最大只能输入8个字");
                        }else {
                            if (validatorUtils.containsEmoji(s)){
                                ToastUtils.showShort(mContext,"不能输入表情！");  //输入框输了表情，进行提示
                            }else {
                                addOrigin(s);
                            }

                        }

                    } else {
                        ToastUtils.showShort(mContext, "请输入标签名");
                    }

                });
            }else {
                // Mirrors the reason rule: a source code is added while positionSet holds at most
                // two entries and removed otherwise.
                if (listOrigin.get(position).getIsChecked()==0 && errorOriginAdapter.positionSet.size()<=2){
                    source.add(listOrigin.get(position).getCode());
                }else {
                    source.remove(listOrigin.get(position).getCode());
                }
            }
        });
        rvReason.setAdapter(errorReasonAdapter);
        rvLevel.setAdapter(errorLevelAdapter);
        rvMaster.setAdapter(errorMasterAdapter);
        rvOrigin.setAdapter(errorOriginAdapter);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_error_tag;
    }

    @Override
    public void initListener() {
        tvSubmit.setOnClickListener(this);
        llIsExpand.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // The stored value is cast to int, so it must have been saved as an Integer.
        studentId= (int) SPUtils.get(mContext, "studentid",-1);
        // The callback fills adapters created in initView, so loading relies on initView having
        // run first.
        getTermData();


    }

    /**
     * Builds the trailing custom entry with code "-1" and type 1. Each call returns a new object,
     * so later code removes the footer by index, not by identity.
     */
    private ErrorTagBean addFooter(){
        ErrorTagBean bean=new ErrorTagBean();
        bean.setCode("-1");
        bean.setCodeDesc("自定义 +");
        bean.setType(1);
        return bean;
    }
    /**
     * Codes of the checked source and reason items, in tap order; submitData joins them.
     */
    private List<String> source = new ArrayList<>();
    private List<String> causes = new ArrayList<>();
    /**
     * An empty string means nothing is chosen; getTermData overwrites both from bean after each
     * load.
     */
    private String importanceDegree = "", masteryLevel = "";
    private String testqQuestionSources = "", errorCauses = "";
    private boolean isExpand=false;
    /**
     * Builds the save request from the collected selections, the bean's ids and the note and
     * answer values held in G, then posts it.
     */
    private void submitData() {
        errorCauses = "";
        testqQuestionSources = "";
        // Joins with commas and then drops the last character: causes ["3","7"] gives "3,7," and
        // then "3,7". An empty list leaves "", which the isEmpty check skips.
        for (int i = 0; i < causes.size(); i++) {
            errorCauses = errorCauses + causes.get(i) + ",";
        }
        if (!TextUtils.isEmpty(errorCauses)) {
            errorCauses = errorCauses.substring(0, errorCauses.length() - 1);
        }
        for (int i = 0; i < source.size(); i++) {
            testqQuestionSources = testqQuestionSources + source.get(i) + ",";
        }
        if (!TextUtils.isEmpty(testqQuestionSources)) {
            testqQuestionSources = testqQuestionSources.substring(0, testqQuestionSources.length() - 1);
        }
        NewErrorBookSavePaiMsgBean saveBean=new NewErrorBookSavePaiMsgBean();
        // A recognitionMark of 1 sends the question id. A mark of 0 sends the
        // unrecognized-question id, period, subject, new question url and G.answer. Any other
        // value is sent as 2 with neither id.
        if (bean.getRecognitionMark()==1){
            saveBean.setRecognitionMark(1);
            saveBean.setQuestionId(bean.getQuestionId());
        }else if (bean.getRecognitionMark()==0){
            saveBean.setRecognitionMark(0);
            saveBean.setUnrecognizedQuestionId(bean.getUnrecognizedQuestionId());
            saveBean.setPeriodKey(bean.getPeriodKey());
            saveBean.setSubjectKey(bean.getSubjectKey());
            saveBean.setNewQuestionUrl(bean.getNewQuestionUrl());
            saveBean.setAnswerUrl(G.answer);
        }else {
            saveBean.setRecognitionMark(2);

        }
        // The fields from here on are set on every branch.
        saveBean.setStudentId(studentId);
        saveBean.setTestqQuestionSources(testqQuestionSources);
        saveBean.setMisinterpretationUrl(G.cuojie);
        saveBean.setErrorCauses(errorCauses);
        saveBean.setImportanceDegree(importanceDegree);
        saveBean.setMasteryLevel(masteryLevel);
        saveBean.setNoteText(G.noteText);
        saveBean.setNoteUrl(G.noteUrl);
        saveBean.setStudentMistakeId(bean.getStudentMistakeId());
        saveBean.setOriginalQuestionUrl(bean.getOriginalQuestionUrl());
        // The post is asynchronous; the json log below runs as soon as the request is issued, not
        // after the reply.
        HttpNetWork.post(mContext, "https://api.example/app/seekPai/saveSeekPaiQuestion",true, "", false, true, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> data) {
                // On status 0, G.cuojie and G.answer are cleared so a later save does not resend
                // them. The host gets result 888 with is_jc true and the activity finishes; when
                // the bean has no mistakeMarkId, ResultActivity is closed as well.
                if (data.getStatus()==0){
                    G.cuojie=null;
                    G.answer=null;
                    getActivity().setResult(888, new Intent().putExtra("is_jc", true));
                    if (TextUtils.isEmpty(bean.getMistakeMarkId())){
                        getActivity().finish();
                        MyApplication.getInstance().finishActivity(ResultActivity.class);
                        ToastUtils.showShort(mContext,data.getResult());
                    }else {
                        getActivity().finish();
                        ToastUtils.showShort(mContext,data.getResult());
                    }
                }else {
                    // A non-zero status keeps the screen open and shows the server message.
                    ToastUtils.showShort(mContext,data.getMessage());
                }

            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        },saveBean);
        String json = new Gson().toJson(saveBean);
        Log.d("提交测试json",json);
    }
    /**
     * Loads the four option lists for this student, period and subject and seeds the selections
     * from the items the server flags as checked.
     */
    private void getTermData(){
        String params;
        // The mistakeMarkId parameter is appended only when the bean has a non-empty one.
        if (TextUtils.isEmpty(bean.getMistakeMarkId())){
            params="&studentId="+studentId+"&periodCode="+bean.getPeriodKey()+"&subjectCode="+bean.getSubjectKey();
        }else {
            params="&studentId="+studentId+"&periodCode="+bean.getPeriodKey()+"&subjectCode="+bean.getSubjectKey()+"&mistakeMarkId="+bean.getMistakeMarkId();
        }
        Log.d("提交测试params",params);
        HttpNetWork.post(mContext, "https://api.example/app/seekPai/getQuestionLable",false, "", false, true, new ResultCallback<ResponseData<NewErrorBookSearchTermBean>>() {
            @Override
            public void onSuccess(ResponseData<NewErrorBookSearchTermBean> data) {
                listReason.clear();
                causes.clear();
                listReason.addAll(data.getResult().getErrorCausesList());
                // The footer is added only while fewer than 25 reasons come back: 24 reasons give
                // 25 entries, and 25 reasons leave no custom entry.
                if (listReason.size()<25){
                    listReason.add(addFooter());
                }
                // The copy is taken after the footer is added, so expand and collapse keep the
                // footer.
                listReasonAll.clear();
                listReasonAll.addAll(listReason);

                // Items flagged 1 are preselected: their codes go into causes and their indices
                // into the adapter's positionSet, the same set the click rule checks to cap
                // selections at three.
                for (int i = 0; i < listReason.size(); i++) {
                    if (listReason.get(i).getIsChecked()==1){
                        causes.add(listReason.get(i).getCode());
                        errorReasonAdapter.positionSet.add(i);
                    }
                }
                errorReasonAdapter.notifyDataSetChanged();
                listLevel.clear();
                listLevel.addAll(data.getResult().getImportanceDegreeList());
                // For the single-choice lists the checked code is written into bean. If several
                // items are flagged, the last one wins; if none is, bean keeps its earlier value.
                for (int i = 0; i < listLevel.size(); i++) {
                    if (listLevel.get(i).getIsChecked()==1){
                        bean.setImportanceDegree(listLevel.get(i).getCode());
                        errorLevelAdapter.positionSet.add(i);
                    }
                }
                errorLevelAdapter.notifyDataSetChanged();
                listMaster.clear();
                listMaster.addAll(data.getResult().getMasteryLevelList());
                for (int i = 0; i < listMaster.size(); i++) {
                    if (listMaster.get(i).getIsChecked()==1){
                        bean.setMasteryLevel(listMaster.get(i).getCode());
                        errorMasterAdapter.positionSet.add(i);
                    }
                }
                errorMasterAdapter.notifyDataSetChanged();
                listOrigin.clear();
                source.clear();
                listOrigin.addAll(data.getResult().getTestqQuestionSourcesList());
                // Same footer rule as the reasons, with a limit of 27 entries.
                if (listOrigin.size()<27){
                    listOrigin.add(addFooter());
                }
                for (int i = 0; i < listOrigin.size(); i++) {
                    if (listOrigin.get(i).getIsChecked()==1){
                        source.add(listOrigin.get(i).getCode());
                        errorOriginAdapter.positionSet.add(i);
                    }
                }
                errorOriginAdapter.notifyDataSetChanged();
                // The fields are copied from bean only after all loops have run, so a reload
                // replaces any earlier taps.
                masteryLevel=bean.getMasteryLevel();
                importanceDegree=bean.getImportanceDegree();
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        },params);
    }
    /**
     * Posts a new reason label with the student, period and subject; the text goes into the
     * parameter string exactly as entered.
     */
    private void addReason(String reason){
        String  params="&studentId="+studentId+"&reason="+reason+
                "&periodCode="+bean.getPeriodKey()+"&subjectCode="+bean.getSubjectKey();
        HttpNetWork.post(mContext, "https://api.example/app/seekPai/saveErrorReason",false, "", false, true, new ResultCallback<ResponseData<ErrorTagBean>>() {
            @Override
            public void onSuccess(ResponseData<ErrorTagBean> data) {
                if (data.getStatus()==0){
                    // On status 0, the footer at the end is dropped, the returned item is
                    // appended, and the footer comes back while there are under 25 entries; then
                    // listReasonAll is refreshed. For example, 23 reasons plus the footer: remove
                    // gives 23, add gives 24, and the footer gives 25.
                    listReason.remove(listReason.size()-1);
                    listReason.add(data.getResult());
                    if (listReason.size()<25){
                        listReason.add(addFooter());
                    }
                    listReasonAll.clear();
                    listReasonAll.addAll(listReason);
                    errorReasonAdapter.notifyDataSetChanged();
                }else if (data.getStatus()==-2110){
                    listReason.remove(listReason.size()-1);
                    errorReasonAdapter.notifyDataSetChanged();
                    ToastUtils.showShort(mContext,data.getMessage());
                }else {
                    ToastUtils.showShort(mContext,data.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        },params);
    }
    /**
     * Posts a new source label with only the student id and the text; no period or subject is
     * sent.
     */
    private void addOrigin(String origin){
        String  params="&studentId="+studentId+"&source="+origin;
        HttpNetWork.post(mContext, "https://api.example/app/seekPai/saveQuestionSource",false, "", false, true, new ResultCallback<ResponseData<ErrorTagBean>>() {
            @Override
            public void onSuccess(ResponseData<ErrorTagBean> data) {
                if (data.getStatus()==0){
                    // On success the footer is replaced by the returned item and re-added while
                    // there are under 27 entries; there is no full copy to refresh here.
                    listOrigin.remove(listOrigin.size()-1);
                    listOrigin.add(data.getResult());
                    if (listOrigin.size()<27){
                        listOrigin.add(addFooter());
                    }
                    errorOriginAdapter.notifyDataSetChanged();
                }else {
                    // Any non-zero status removes the footer, whereas addReason keeps it for every
                    // status except -2110.
                    listOrigin.remove(listOrigin.size()-1);
                    errorOriginAdapter.notifyDataSetChanged();
                    ToastUtils.showShort(mContext,data.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        },params);
    }
}
