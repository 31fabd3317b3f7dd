package com.welmerex.gaea.client.html.js;

/**
 * 拍照结果的脚本接收者，由宿主 Activity 交给 GaeaProcessor 保存。
 */
public class JSCameraWindowHolder {
}
