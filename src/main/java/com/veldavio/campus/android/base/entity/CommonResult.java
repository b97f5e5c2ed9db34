/*
 * Jackson bean for the server's reply envelope. Unknown fields are ignored, and a resultData of
 * any JSON shape is kept as a string for the caller to parse further. Being Serializable, it can
 * be put in a Bundle.
 */
package com.veldavio.campus.android.base.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * 服务器返回的统一结构 {resultStatus, errorCode, errorMessage, resultData}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResult implements Serializable {

    private boolean resultStatus;
    private String errorCode;
    private String errorMessage;
    private String resultData;

    public boolean isResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(boolean resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    /**
     * resultData 可以是任意 JSON: 文本取其值, 对象或数组取其 JSON 文本
     */
    @JsonSetter("resultData")
    private void setResultDataNode(JsonNode node) {
        // Examples: "ok" gives ok, 5 gives "5", {"id":1} gives the text {"id":1}, and JSON null
        // gives null. When the field is absent this setter is not called, so resultData stays
        // null. Jackson uses this annotated method for the property in place of
        // setResultData(String).
        this.resultData = node == null || node.isNull() ? null : (node.isValueNode() ? node.asText() : node.toString());
    }

    @Override
    public String toString() {
        return "CommonResult{resultStatus=" + resultStatus + ", errorCode='" + errorCode
                + "', errorMessage='" + errorMessage + "', resultData='" + resultData + "'}";
    }
}
