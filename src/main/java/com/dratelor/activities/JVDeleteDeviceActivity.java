/*
 * A screen for deleting devices in bulk: tapping a list row toggles its selection, the select-all
 * button switches between selecting and clearing every row, and the delete button's label shows
 * how many rows are selected. Pressing delete with at least one row selected opens a confirmation
 * dialog, which starts BatchDeleteDeviceTask. In the background the task either skips the server
 * on a local login or sends one request naming every checked device, and only on a result of 0
 * removes those devices and their local data. Back on the UI thread, the list is sorted, cached,
 * reloaded into the adapter and the buttons are reset.
 */
package com.dratelor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.test.JVACCOUNT;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelor.adapters.DeleteListAdapter;
import com.dratelor.bean.Device;
import com.dratelor.utils.CacheUtil;
import com.dratelor.utils.ConfigUtil;
import com.dratelor.utils.DeviceUtil;
import com.dratelor.utils.PlayUtil;
import com.newsmy.temp.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class JVDeleteDeviceActivity extends BaseActivity {
    ListView mDeleteListView;

    DeleteListAdapter mListAdapter;

    Button mBackBtn, mAllSelectBtn, mDeleteBtn;

    TextView mTitleTxt;

    @Override
    protected void initSettings() {

    }

    @Override
    protected void initUi() {
        // The layout must be set first, because every findViewById call below looks up views
        // inside it.
        setContentView(R.layout.delete_device_layout);
        mListAdapter = new DeleteListAdapter(this);
        mDeleteListView = (ListView) findViewById(R.id.delete_list);
        mDeleteListView.setAdapter(mListAdapter);
        mDeleteListView.setOnItemClickListener( new  AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter flips the row's selection, and the redraw plus the label refresh
                // keep the screen in step with that change.
                mListAdapter.clickListItem(position);
                mListAdapter.notifyDataSetChanged();
                //重新更新选择的item条目数
                refreshDeleteBtnText();
                //点击item设置"全选"按钮的文字问题
                if(mListAdapter.isAllSelect()){
                    mAllSelectBtn.setText(R.string.cancel);
                }else{
                    mAllSelectBtn.setText(R.string.select_all);
                }
            }
        });
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mAllSelectBtn = (Button) findViewById(R.id.btn_all_select);
        mDeleteBtn = (Button) findViewById(R.id.btn_delete);
        mTitleTxt = (TextView) findViewById(R.id.txt_title);

        mBackBtn.setOnClickListener(mOnClickListener);
        mAllSelectBtn.setOnClickListener(mOnClickListener);
        mDeleteBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //delete devices selected, 如果没有选择就给个提示Toast
                if(mListAdapter.hasSelected()){
                    batchDeleteDialog();
                }else{
                    Toast.makeText(JVDeleteDeviceActivity.this, R.string.noselecttip, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mTitleTxt.setText(R.string.str_alarm_binddev_delete);
    }

    /**
     * Shows the plain delete text when nothing is selected and appends the count otherwise, so
     * three selected rows read as delete(3); it does nothing while the button or adapter is still
     * null.
     */
    void refreshDeleteBtnText(){
        if(null != mDeleteBtn && null!=mListAdapter){
            int selectCount = mListAdapter.getCheckedItemCount();
            //delete count
            String showDeleteBtnText = getResources().getString(R.string.delete);
            if(selectCount>0){
                showDeleteBtnText += "("+selectCount+")";
            }
            mDeleteBtn.setText(showDeleteBtnText);
        }
    }

    @Override
    protected void saveSettings() {

    }

    @Override
    protected void freeMe() {
    }

    /**
     * This listener is shared by back and select-all; the delete button has its own listener.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_all_select:
                    if(!mListAdapter.isAllSelect()){//select all
                        mListAdapter.selectAllItem();
                        mAllSelectBtn.setText(R.string.cancel);
                    }else{//cancel select all
                        mListAdapter.cancelSelectAllItem();
                        mAllSelectBtn.setText(R.string.select_all);
                    }
                    // The count label is refreshed after the selection changes and before the list
                    // redraws, so both show the same selection.
                    refreshDeleteBtnText();
                    mListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {

    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {

    }

    /**
     * The task ignores its parameters and reads the current selection straight from the adapter's
     * device list.
     */
    class BatchDeleteDeviceTask extends AsyncTask<ArrayList<Integer>, Integer, Integer> {
        @Override
        protected Integer doInBackground(ArrayList<Integer>... params) {
            // The result stays -1 unless the server path returns rt, or a local login sets it to
            // 0; -1 means nothing is removed locally.
            int delRet = -1;
            ArrayList<Device> curDevList = mListAdapter.getDevList();
            // Boolean.valueOf gives true only for the text true in any case, so a missing or other
            // value takes the server path.
            boolean localFlag = Boolean.valueOf(statusHashMap.get("LOCAL_LOGIN"));

            if (localFlag) {
                delRet = 0;
            } else {
                ArrayList<String> devNameList = new ArrayList<>();

                for(Device d: curDevList){
                    if(d.isChecked()){
                        devNameList.add(d.getFullNo());
                    }
                }

                try {
                    // The full numbers of all checked devices go into one dguid string joined by
                    // commas, so devices A1 and B2 give dguid A1,B2.
                    String startStr = "{\"mt\":2017, \"pv\":\"2.0\", \"lpt\":1, \"username\":\""+statusHashMap.get("USER_NAME")+"\",\"dguid\":\"";
                    for(int i=0;i<devNameList.size();i++)
                    {
                        // Only the last entry has no comma after it, so the list never ends in a
                        // separator.
                        if(i==devNameList.size()-1)
                        {
                            startStr =startStr+ devNameList.get(i);
                        }
                        else
                        {
                            startStr =startStr+ devNameList.get(i)+",";
                        }
                    }
                    String endStr = "\"}";
                    String finalStr = startStr + endStr;
                    Log.e("HYONG",finalStr);

                    String requestRes = JVACCOUNT.GetResponseByRequestDeviceShortConnectionServerV2(finalStr);
                    JSONObject respObject = new JSONObject(requestRes);
                    // A missing or non-zero result keeps -1, and a non-empty resp is parsed as a
                    // second JSON object whose rt becomes the task result.
                    int ret = respObject.optInt("result",-1);
                    if (ret == 0) {
                        String result = respObject.optString("resp","");
                        if (null!= result && !"".equalsIgnoreCase(result)) {
                            JSONObject temObj = new JSONObject(result);
                            if (null != temObj) {
                                delRet = temObj.optInt("rt");
                            }
                        }
                    }
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }

            if (delRet == 0) {
                //删除数据，并处理缓存
                Iterator<Device> iterator = curDevList.iterator();

                // Removing through the iterator allows rows to be dropped from the list while it
                // is being walked.
                while (iterator.hasNext()){
                    Device dev=iterator.next();
                    if(dev.isChecked()){
                        // Each device has its own try block, so one failure does not stop the
                        // rest; a device whose cloud or folder step throws stays in the list,
                        // because its removal comes after those steps.
                        try {
                            //修改Iot云保存的设备列表
                            DeviceUtil.saveCloudSettingsToIPC(dev.getFullNo(), 0);
                            //删除业务本地文件夹
                            ConfigUtil.deleteSceneFolder(dev.getFullNo());
                            //删除数据
                            iterator.remove();
                            CacheUtil.removeDevFromNcikMap(dev.getFullNo());
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                    }
                }
            }
            return delRet;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Closes the progress dialog opened in onPreExecute. The list is sorted and saved to
            // the cache even when the delete failed, and the adapter then reloads from that cache.
            dismissDialog();
            //重新刷新一下界面
            ArrayList<Device> curDevList = mListAdapter.getDevList();
            PlayUtil.sortList(curDevList, JVDeleteDeviceActivity.this);
            CacheUtil.saveDevList(curDevList);

            if (integer == 0) {
                showTextToast(R.string.del_device_succ);
            } else {
                showTextToast(R.string.del_device_failed);
            }
            mListAdapter.initDeleteListFromCache();
            mListAdapter.notifyDataSetChanged();
            refreshDeleteBtnText();
            // After the reload the label is reset to select all, and the count label is refreshed
            // from the reloaded adapter.
            mAllSelectBtn.setText(R.string.select_all);
        }

        @Override
        protected void onPreExecute() {
            createDialog("", true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    protected void batchDeleteDialog() {
        String oktext = getResources().getString(R.string.ok);
        // The confirmation message is formatted with the current number of checked rows.
        String message =getResources().getString(R.string.tempDeleteString, mListAdapter.getCheckedItemCount());
        String title = getResources().getString(R.string.str_delete_tip);
        String cancel = getResources().getString(R.string.str_crash_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setTitle(title);

        builder.setPositiveButton(oktext, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BatchDeleteDeviceTask task = new BatchDeleteDeviceTask();
                // Each confirmation creates a new task, because an AsyncTask instance can run only
                // once; the empty array is passed because doInBackground does not read its
                // arguments.
                task.execute(new ArrayList[0]);
            }
        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
