/*
 * Builds the account screen with its row actions and a picker for the download storage root.
 * initData collects the device storage volumes into list and checks the one that matches the saved
 * root. It must run before initView, which reads usp and gives list to the popup. onClick opens
 * web pages, the market or the password screen, shows the picker, asks before clearing data, or
 * logs out. ClearTask drops download tasks and database records, then deletes the image disk cache
 * and each root's AR_BOOK folder off the main thread before logging out as the exit row does.
 */
package com.fennotix.arbook.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;
import com.fennotix.arbook.ARApplication;
import com.fennotix.arbook.Bean.login.PathBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;
import com.fennotix.arbook.activity.market.MarketActivity;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.StorageList;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.db.dao.BaseDao;
import com.fennotix.arbook.view.SelectPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MineActivity extends TitleActivity {
    private RelativeLayout rl_zhanghao, rl_shangcheng, rl_findpwd, rl_aboutus, rl_advice, rl_clear, rl_setting, rl_exit;
    private LinearLayout ll_mine_group;
    private ImageView imv_mine_line, imv_zhanghao, imv_shangcheng, imv_findpwd, imv_aboutus, imv_advice, imv_clear, imv_setting;
    private TextView tv_zhanghao, tv_account, tv_shangcheng, tv_findpwd, tv_aboutus, tv_advice, tv_clear, tv_setting;
    private ImageView imv_mine_jinru1, imv_mine_jinru2, imv_mine_jinru3, imv_mine_jinru4, imv_mine_jinru5, imv_mine_jinru6;

    private SelectPopWindow popWindow;
    /**
     * One list of storage roots is shared by the popup, its item handler and ClearTask. An entry
     * removed or renamed here changes both what the user can pick and which folders get deleted.
     */
    private List<PathBean> list = new ArrayList<>();
    /**
     * Holds the root tapped in the popup but not yet saved. An empty string means no pending
     * choice, which is what the right button checks.
     */
    private String will_setting_path = "";
    private UserInfoSp usp;
    private DownloadManager downloadManager;
    private BaseDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        showBackwardView(true);
        setTitle("我的");
        // initData runs first because initView reads usp and passes the already filled list to the
        // popup.
        initData();
        initView();
        fitScreen();
    }

    private void initData() {
        this.usp = new UserInfoSp(activity);
        // Integer.parseInt throws NumberFormatException when user_id is not a plain decimal
        // integer, so the screen fails to open in that case.
        downloadManager = DownloadManager.getInstance(activity, Integer.parseInt(user_id));
        dao = new BaseDao(activity, user_id);

        activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        StorageList sl = new StorageList(activity);
        String[] slist = sl.getVolumePaths();
        String neizhi = Config.getInnerSDCardPath();
        // When external memory is reported available, each volume other than the inner SD card
        // path is rewritten to this app's own folder on it. For example, "/storage/sdcard1"
        // becomes "/storage/sdcard1/Android/data/<package>/files/". The inner path is kept bare.
        for (int i = 0; i < slist.length; i++) {
            if (Config.externalMemoryAvailable()) {
                if (!TextUtils.equals(slist[i], neizhi))
                    slist[i] = slist[i] + "/Android/data/" + activity.getPackageName() + "/files/";
            }
            File file = new File(slist[i]);
            // mkdirs can fail silently, so the second exists check below keeps only folders that
            // are really there.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                PathBean bean = new PathBean(slist[i], false);
                // The match with the saved root is an exact string compare, so a stored value
                // without the trailing "/" added above leaves every row unchecked.
                if (TextUtils.equals(usp.getDownload_root(), bean.getPath()))
                    bean.setChecked(true);
                list.add(bean);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i).getPath();
            // Paths are dropped when any of these substrings appears anywhere in the path,
            // including inside the appended app suffix. Because the loop decrements i after a
            // removal, the element that shifts into slot i is still tested.
            if (line.contains("media") || line.contains("asec") || line.contains("system") || line.contains("cache") || line.contains("sys") || line.contains("tmpfs") || line.contains("root") || line.contains("shell") || line.contains("acct") || line.contains("proc") || line.contains("misc") || line.contains("obb") || line.contains("secure") || line.contains("usba")) {
                list.remove(i);
                i--;
            }
        }
        // Names are given after filtering, so the first two surviving roots get the fixed labels
        // and any further root shows its raw path. For example, three roots give two labels and
        // one path.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                list.get(i).setName("存储卡一");
            } else if (i == 1) {
                list.get(i).setName("存储卡二");
            } else {
                list.get(i).setName(list.get(i).getPath());
            }
        }
    }

    private void initView() {
        rl_zhanghao = (RelativeLayout) findViewById(R.id.rl_zhanghao);
        rl_shangcheng = (RelativeLayout) findViewById(R.id.rl_shangcheng);
        rl_findpwd = (RelativeLayout) findViewById(R.id.rl_findpwd);
        rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
        rl_advice = (RelativeLayout) findViewById(R.id.rl_advice);
        rl_clear = (RelativeLayout) findViewById(R.id.rl_clear);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
        ll_mine_group = (LinearLayout) findViewById(R.id.ll_mine_group);
        imv_mine_line = (ImageView) findViewById(R.id.imv_mine_line);
        imv_zhanghao = (ImageView) findViewById(R.id.imv_zhanghao);
        imv_shangcheng = (ImageView) findViewById(R.id.imv_shangcheng);
        imv_findpwd = (ImageView) findViewById(R.id.imv_findpwd);
        imv_aboutus = (ImageView) findViewById(R.id.imv_aboutus);
        imv_advice = (ImageView) findViewById(R.id.imv_advice);
        imv_clear = (ImageView) findViewById(R.id.imv_clear);
        imv_setting = (ImageView) findViewById(R.id.imv_setting);
        tv_zhanghao = (TextView) findViewById(R.id.tv_zhanghao);
        tv_account = (TextView) findViewById(R.id.tv_account);
        // Only an exact empty string falls back to the user name. A null mobile fails
        // TextUtils.equals against "" and is passed to setText as is.
        String account = this.usp.get().getMobile();
        if (TextUtils.equals(account, ""))
            account = this.usp.get().getUser_name();
        tv_account.setText(account);
        tv_shangcheng = (TextView) findViewById(R.id.tv_shangcheng);
        tv_findpwd = (TextView) findViewById(R.id.tv_findpwd);
        tv_aboutus = (TextView) findViewById(R.id.tv_aboutus);
        tv_advice = (TextView) findViewById(R.id.tv_advice);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        imv_mine_jinru1 = (ImageView) findViewById(R.id.imv_mine_jinru1);
        imv_mine_jinru2 = (ImageView) findViewById(R.id.imv_mine_jinru2);
        imv_mine_jinru3 = (ImageView) findViewById(R.id.imv_mine_jinru3);
        imv_mine_jinru4 = (ImageView) findViewById(R.id.imv_mine_jinru4);
        imv_mine_jinru5 = (ImageView) findViewById(R.id.imv_mine_jinru5);
        imv_mine_jinru6 = (ImageView) findViewById(R.id.imv_mine_jinru6);

        rl_zhanghao.setOnClickListener(this);
        rl_shangcheng.setOnClickListener(this);
        rl_findpwd.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_advice.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
        popWindow = new SelectPopWindow(activity);
        popWindow.setList(list);
        // Single selection: every row is unchecked, then the tapped one is checked. The choice is
        // only remembered in will_setting_path and is not stored until the right button is
        // pressed.
        popWindow.setPopItemClickListener(new SelectPopWindow.PopItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                }
                list.get(position).setChecked(true);
                will_setting_path = list.get(position).getPath();
                popWindow.notifyDataSetChanged();
            }
        });
        popWindow.setPopButtonClickListener(new SelectPopWindow.PopButtonClickListener() {
            @Override
            public void OnLeftClickListener(View v) {
                // Cancel drops the tapped row: the stored root is checked again.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(TextUtils.equals(usp.getDownload_root(), list.get(i).getPath()));
                }
                will_setting_path = "";
                popWindow.notifyDataSetChanged();
                popWindow.dismiss();
            }

            @Override
            public void OnRightClickListener(View v) {
                // With no row tapped since the popup was built or cancelled, will_setting_path is
                // empty, so the right button neither saves nor closes the popup.
                if (!will_setting_path.isEmpty()) {//判断路径已经被选择
                    // After saving, will_setting_path keeps its value. Pressing the right button
                    // again without a new tap stores the same path again.
                    usp.putDownload_root(will_setting_path);
                    popWindow.dismiss();
                }
            }
        });
    }

    private void fitScreen() {
        int height = 85;
        int margin_top1 = 15;
        int margin_top2 = 20;
        int margin_top3 = 150;
        // The account row gets 120 where the other rows use height (85). rl_exit gets margin_top3
        // (150) in the slot where most rows use margin_top2 (20).
        smg.LinearLayoutParams(rl_zhanghao, 0, 120, margin_top1, 0, 0, 0);
        smg.LinearLayoutParams(rl_shangcheng, 0, height, margin_top2, 0, 0, 0);
        smg.LinearLayoutParams(rl_findpwd, 0, height, margin_top2, 0, 0, 0);
        smg.LinearLayoutParams(ll_mine_group, 0, 0, margin_top2, 0, 0, 0);
        smg.LinearLayoutParams(rl_aboutus, 0, height, 0, 0, 0, 0);
        smg.LinearLayoutParams(imv_mine_line, 0, 0, 0, 95, 0, 0);
        smg.LinearLayoutParams(rl_advice, 0, height, 0, 0, 0, 0);
        smg.LinearLayoutParams(rl_clear, 0, height, margin_top2, 0, 0, 0);
        smg.LinearLayoutParams(rl_setting, 0, height, margin_top2, 0, 0, 0);
        smg.LinearLayoutParams(rl_exit, 0, height, margin_top3, 0, 0, 0);
        smg.RelativeLayoutParams(imv_zhanghao, 58, 58, 0, 25, 0, 0);
        smg.RelativeLayoutParams(imv_shangcheng, 43, 43, 0, 25, 0, 0);
        smg.RelativeLayoutParams(imv_findpwd, 43, 43, 0, 25, 0, 0);
        smg.RelativeLayoutParams(imv_aboutus, 43, 43, 0, 25, 0, 0);
        smg.RelativeLayoutParams(imv_advice, 43, 43, 0, 25, 0, 0);
        smg.RelativeLayoutParams(imv_clear, 43, 43, 0, 25, 0, 0);
        smg.RelativeLayoutParams(imv_setting, 43, 43, 0, 25, 0, 0);
        smg.RelativeLayoutParams(tv_zhanghao, 0, 0, 0, 25, 0, 0);
        smg.RelativeLayoutParams(tv_shangcheng, 0, 0, 0, 95, 0, 0);
        smg.RelativeLayoutParams(tv_findpwd, 0, 0, 0, 95, 0, 0);
        smg.RelativeLayoutParams(tv_aboutus, 0, 0, 0, 95, 0, 0);
        smg.RelativeLayoutParams(tv_advice, 0, 0, 0, 95, 0, 0);
        smg.RelativeLayoutParams(tv_clear, 0, 0, 0, 95, 0, 0);
        smg.RelativeLayoutParams(tv_setting, 0, 0, 0, 95, 0, 0);
        smg.RelativeLayoutParams(imv_mine_jinru1, 16, 28, 0, 0, 35, 0);
        smg.RelativeLayoutParams(imv_mine_jinru2, 16, 28, 0, 0, 35, 0);
        smg.RelativeLayoutParams(imv_mine_jinru3, 16, 28, 0, 0, 35, 0);
        smg.RelativeLayoutParams(imv_mine_jinru4, 16, 28, 0, 0, 35, 0);
        smg.RelativeLayoutParams(imv_mine_jinru5, 16, 28, 0, 0, 35, 0);
        smg.RelativeLayoutParams(imv_mine_jinru6, 16, 28, 0, 0, 35, 0);
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click. Ids not listed in the switch do
        // nothing more here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_advice:
                Intent intent_advice = new Intent(activity, HtmlActivity.class);
                // user_id is concatenated unencoded into the query string; the about page below
                // builds its URL the same way.
                intent_advice.putExtra("url", "http://203.0.113.10:9700/about/feedback.aspx?id=" + user_id + "&app=ar");
                intent_advice.putExtra("title", "意见反馈");
                startActivity(intent_advice);
                break;
            case R.id.rl_shangcheng:
                Intent shangcheng_intent = new Intent(activity, MarketActivity.class);
                startActivity(shangcheng_intent);
                break;
            case R.id.rl_findpwd:
                // Only accounts whose type is exactly "self" can open the password screen. Any
                // other type, null included, gets the toast.
                if (TextUtils.equals(this.usp.get().getType(), "self")) {
                    Intent intent_change = new Intent(activity, RegistActivity.class);
                    intent_change.putExtra("title", "修改密码");
                    startActivity(intent_change);
                } else {
                    Toast.makeText(activity, "您当前使用的是第三方登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_aboutus:
                Intent intent_about = new Intent(activity, HtmlActivity.class);
                intent_about.putExtra("url", "http://203.0.113.10:9700/about/AboutUs.aspx?id=" + user_id + "&app=ar");
                intent_about.putExtra("title", "关于我们");
                startActivity(intent_about);
                break;
            case R.id.rl_setting:
                popWindow.show(activity, v);
                break;
            case R.id.rl_clear:
                final AlertDialog clear_dialog = new AlertDialog.Builder(activity)
                        .setTitle("是否立即清除")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new ClearTask is built on each confirm because an AsyncTask
                                // instance can be executed only once.
                                ClearTask clear = new ClearTask();
                                clear.execute();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();
                clear_dialog.show();
                break;
            case R.id.rl_exit:
                // Logout sequence: stored user info is deleted, the download service instance is
                // destroyed, application state is cleared, then login opens and this screen
                // finishes so back does not return to it.
                this.usp.delete();
                DownloadService.destoryInstance();
                ((ARApplication) getApplication()).clear();
                Intent exit_intent = new Intent(activity, LoginActivity.class);
                startActivity(exit_intent);
                finish();
                break;
        }
    }

    @Override
    public void onRightScroll() {
        super.onRightScroll();
        // A right swipe closes the screen after the superclass handling.
        finish();
    }


    /**
     * onPreExecute runs on the UI thread before the background work. Download tasks and database
     * records are therefore gone before any file is deleted. Glide's clearDiskCache must run off
     * the main thread, which is why it sits in doInBackground.
     */
    private class ClearTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadManager.removeAllTask();
            dao.clearAll();

        }

        @Override
        protected String doInBackground(Integer... params) {
            Glide.get(activity).clearDiskCache();
            for (int i = 0; i < list.size(); i++) {
                // A root stored with a trailing "/" gives a path with a doubled separator;
                // java.io.File normalizes it to a single "/".
                String path = list.get(i).getPath() + "/AR_BOOK";
                File file = new File(path);
                Config.deleteFile(file);
            }
            // Progress value 100 serves as the completion signal. onProgressUpdate runs on the UI
            // thread, where the logout steps must happen.
            publishProgress(100);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the value 100 triggers logout, and doInBackground publishes nothing else. The
            // user is sent to login once every listed root's AR_BOOK folder has been processed.
            if (values[0] == 100) {
                usp.delete();
                ((ARApplication) getApplication()).clear();
                Intent exit_intent = new Intent(activity, LoginActivity.class);
                startActivity(exit_intent);
                finish();
            }
        }
    }

}
