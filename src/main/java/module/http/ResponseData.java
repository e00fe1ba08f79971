package module.http;

import java.util.List;

/**
 * The answer of an upload request: its status ("result"), message and optional list data.
 */
public class ResponseData {
    private String result;
    private String message;
    private List<?> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseData{result=" + result + ", message=" + message + ", data=" + data + "}";
    }
}
