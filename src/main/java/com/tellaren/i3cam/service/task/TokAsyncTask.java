package com.tellaren.i3cam.service.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.tellaren.i3cam.db.DBHelper;
import com.tellaren.i3cam.net.AsyncTaskResult;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Base task that holds a context plus a Gson, DBHelper and progress dialog, each built on first
 * use; doInBackground yields a null result unless overridden.
 */
public class TokAsyncTask extends AsyncTask<Object, Void, AsyncTaskResult<Object>> {

    /**
     * Context 변수
     */
    protected Context context;

    /**
     * 진행화면 popup 변수
     */
    private ProgressDialog mProgressDialog;

    /**
     * db 접근을 위한 변수
     */
    private DBHelper dBHelper;

    /**
     * 배열데이터 문자열변환을 위한 변수
     */
    private Gson gson;

    public TokAsyncTask(Context context){
        this.context = context;
    }

    /**
     * 대기상태로 전환하는 execute 실행함수
     * - executeOnExecutor를 사용할 수 없으면 기본 execute로 실행
     *
     * @param params 정보전송용 부가데이터
     */
    @SuppressWarnings("unchecked")
    public TokAsyncTask executeObj(Object... params) {
        try {
            if (ExecutorFactory.executeOnExecutorMethod != null) {
                // Runs on ExecutorFactory's executor when that method is set; if the reflective
                // call throws either caught exception, it falls through to plain execute. Any
                // other exception from invoke propagates.
                ExecutorFactory.executeOnExecutorMethod.invoke(this, ExecutorFactory.getExecutor(), params);
                return this;
            }
        } catch (InvocationTargetException ignore) {

        } catch (IllegalAccessException ignore) {

        }
        super.execute(params);
        return this;
    }


    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... objects) {
        return null;
    }

    /**
     * The map reaches doInBackground as objects[0].
     */
    public TokAsyncTask execute(Map<String, Object> params) {
        return this.executeObj(params);
    }

    public TokAsyncTask execute(String params) {
        return this.executeObj(params);
    }

    public TokAsyncTask execute() {
        // The cast passes a null array rather than an array holding one null element.
        return this.executeObj((Object[]) null);
    }

    /**
     * Gson 초기화 함수
     *
     * @return 초기화된 gson 객체
     */
    public Gson getGson() {
        if(gson == null) gson = new Gson();
        return gson;
    }

    /**
     * DbHelper 초기화 함수
     *
     * @return 초기화된 DbHelper 객체
     */
    public DBHelper getDBHelper(){
        // Uses the application context, so the helper does not keep the passed-in context alive.
        if(dBHelper == null)
            dBHelper = new DBHelper(context.getApplicationContext());
        return dBHelper;
    }

    /**
     * task강제종료를 위한 함수
     */
    public void stop(){
        // Pending or finished tasks are left alone; cancel(true) may interrupt the worker thread.
        if(getStatus() == AsyncTask.Status.RUNNING)
            cancel(true);
    }

    /**
     * 통신간 화면 블락처리를 위한 ProgressDialog 활성화를 위한 함수
     *
     * @param title 진행화면 상단 타이틀 (optional)
     * @param msg 진행화면 메세지
     */
    public void showDialog(String title, String msg){
        // The dialog is built only once, so later calls show the first title and message and
        // ignore the new ones.
        if (mProgressDialog == null){
            setProgressDialog(title, msg);
        }
        mProgressDialog.show();
    }

    /**
     * 통신간 화면 블락처리를 위한 ProgressDialog 비활성화를 위한 함수
     */
    public void hideDialog(){
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * 통신간 화면 블락처리를 위한 ProgressDialog 초기 설정 함수
     *
     * @param title 진행화면 상단 타이틀 (optional)
     * @param msg 진행화면 메세지
     */
    private void setProgressDialog(String title, String msg) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
    }

}
