/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.base;

/** A service answer: a status code and its payload. */
public class Result<T> {

    private int resultCode;
    private T result;

    public Result() {
    }

    public Result(int resultCode, T result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
    public T getResult() { return result; }
    public void setResult(T result) { this.result = result; }
}
