package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：错题列表页（H5）回传的选择结果
 */
public class NewErrorBookH5Bean {

    private List<String> id;//选中的错题id
    private int btnStatus;//1 下载 2 删除 3 已掌握 其他 打印

    public List<String> getId() {
        return id;
    }

    public int getBtnStatus() {
        return btnStatus;
    }
}
