/*
 * Runs Task objects in the order they were added, handing each task's return value to the next
 * through the shared result field. A plain Task runs on the current thread. A ChainedTask runs on
 * a new thread; when it ends without an exception, a Handler posts its result back, and a
 * Continuation resumes the list at the next index, so later tasks run on the Handler's thread.
 * execute starts at index 0 and prints the stack trace of any checked exception thrown
 * synchronously.
 */
package com.veldavio.campus.android.base.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.base.exception.NetworkException;
import com.veldavio.campus.android.base.exception.TaskException;
import com.veldavio.campus.android.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装App网络请求TaskManager
 */
public class TaskManager {

    /**
     * Order of addition is run order; adding the same task twice runs it twice.
     */
    private List<Task> tasks;
    /**
     * Starts as null, so the first task receives null. It is never reset, so a second execute
     * passes in the last result of the earlier run.
     */
    private Object result = null;

    public interface Task<T> {
        Object run(T object) throws NetworkException, IOException, TaskException;
    }

    public interface ChainedTask<T> extends Task<T> {

    }

    public interface Continuation<T> extends Task<T> {

    }

    public TaskManager() {
        tasks = new ArrayList<Task>(8);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public TaskManager addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public void execute(){

        try{
            runFrom(0);
        }catch(IOException | NetworkException | TaskException e){
            e.printStackTrace();
        }
    }

    /**
     * A plain Task runs on the calling thread and the run moves on to index + 1 at once; a
     * ChainedTask moves on to index + 1 after its thread ends. An index past the end does nothing.
     */
    public void runFrom(int index) throws NetworkException, IOException, TaskException {


        // Each plain task recurses one level deeper, so a long run of plain tasks deepens the
        // stack by one frame per task.
        if(index < this.tasks.size()){
            final Task task = tasks.get(index);

            if (task instanceof ChainedTask) {

                // Captures index so that the list resumes right after the chained task; the
                // argument it receives is ignored.
                Task continuation = new Continuation() {
                    @Override
                    public Object run(Object o) throws NetworkException, IOException, TaskException {
                        // Run the rest work.
                        runFrom(index + 1);
                        return null;
                    }
                };
                runAsync(task, continuation);
            } else {
                // Stored before recursing, so the next task reads it from the field.
                result = task.run(result);
                runFrom(index + 1);
            }
        }
    }

    //run task asynchronously
    public void runAsync(Task task, Task runAfterTask) {

        final int OPERATION_SUCCESS = 1;
        final int OPERATION_FAIL = 2;
        final int OPERATION_IO_EXCEPTION = 3;
        final int OPERATION_NETWORK_EXCEPTION = 4;

        // The Handler is created on the thread calling runAsync, so that thread needs a Looper,
        // and runAfterTask runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {


                switch (msg.what) {
                    case OPERATION_SUCCESS:
                        try {
                            // Runs the rest of the chain; a NetworkException from it is logged.
                            runAfterTask.run(msg.obj);

                        } catch (NetworkException e) {
                            Log.e("TaskManager", "execute dowork failed. exception:" + e.getMessage(), e);
                            break;
                        } catch (IOException e) {
                            // IOException is logged the same way and TaskException's stack trace
                            // is printed; each ends the handling of this message.
                            Log.e("TaskManager", "execute dowork failed. exception:" + e.getMessage(), e);
                            break;
                        } catch (TaskException e) {
                            e.printStackTrace();
                            break;
                        }
                        break;
                    case OPERATION_FAIL:
                        ToastUtils.show(CampusApplication.getInstance(), "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25, \u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG);
                        break;
                    case OPERATION_IO_EXCEPTION:
                        ToastUtils.showShort(CampusApplication.getInstance(), "\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
                        break;
                    case OPERATION_NETWORK_EXCEPTION:
                        ToastUtils.showShort(CampusApplication.getInstance(), "\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5, \u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Written on the worker thread, then handed to the Handler through the
                    // message's obj.
                    result = task.run(result);
                } catch (NetworkException e) {
                    // On any of these exceptions the thread returns without sending a message, so
                    // the rest of the list never runs and nothing is shown to the user.
                    return;
                } catch (IOException e) {
                    return;
                } catch (TaskException e) {
                    e.printStackTrace();
                    return;
                }

                //success
                handler.obtainMessage(OPERATION_SUCCESS, result).sendToTarget();
            }
        }).start();

    }

}
