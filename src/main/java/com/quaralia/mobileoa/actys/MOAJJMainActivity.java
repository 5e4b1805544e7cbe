/*
 * Home screen that shows today's date and weekday and loads two lists through requests whose
 * results return to refresh by task id: areas and notices. The area picker comes from a ViewStub
 * inflated on the first tap, and later taps show or hide it. Choosing an area, or receiving the
 * area list, saves "placename" and "placecode" to preferences. Instant messaging runs through one
 * of two back ends chosen by MOABaseInfo.isWxxEnable(): mode 1 registers a UIDataReceiver, and
 * mode 2 passes lifecycle calls to EaseIMAction. Back closes the page only when pressed twice
 * within 2 seconds.
 */
package com.quaralia.mobileoa.actys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.easeim.EaseIMAction;
import com.quaralia.frame.R;
import com.quaralia.frame.common.MessageUpdater;
import com.quaralia.frame.common.ResultDealer;
import com.quaralia.frame.common.StartupAction;
import com.quaralia.frame.core.controls.MessageDialog;
import com.quaralia.frame.core.controls.ToastUtil;
import com.quaralia.frame.core.config.prefs.PrefUtil;
import com.quaralia.frame.core.task.AlertUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.mobileim.action.IMChatUtils;
import com.quaralia.mobileim.action.MessageReceiver;
import com.quaralia.mobileim.action.UIDataReceiver;
import com.quaralia.mobileim.data.IMMessageDao;
import com.quaralia.mobileim.frgs.IMChatFragment;
import com.quaralia.mobileoa.action.LoginAction;
import com.quaralia.mobileoa.action.MoaApiHelper;
import com.quaralia.mobileoa.action.ModelParser;
import com.quaralia.mobileoa.adapter.AreaAdapter;
import com.quaralia.mobileoa.adapter.TzAdapter;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.model.MOAQuYuModel;
import com.quaralia.mobileoa.model.MOATZModel;
import com.quaralia.mobileoa.request.InfoListRequest;
import com.quaralia.mobileoa.request.LoginCheckTask;
import com.quaralia.mobileoa.request.ProjectSiteInfoRequest;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoaders;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主页
 * 
 *
 */
public class MOAJJMainActivity extends MOABaseActivity implements AdapterView.OnItemClickListener, AlertUtil.RefreshListener, MessageReceiver {
    @InjectView(R.id.main_area_ll)
    LinearLayout areaLayout;
    @InjectView(R.id.main_area_text)
    TextView areaTv;
    @InjectView(R.id.date_tv)
    TextView dateTv;
    @InjectView(R.id.week_tv)
    TextView weekTv;
    @InjectView(R.id.stub)
    ViewStub viewStub;
    @InjectView(R.id.main_area_arrow)
    ImageView areaArrow;
    @InjectView(R.id.tz_lv)
    ListView tzListView;
    /**
     * One list instance that is never reassigned and is shared with AreaAdapter, so refresh fills
     * it in place and the adapter sees the new rows.
     */
    private List<MOAQuYuModel> quYuModelList = new ArrayList<MOAQuYuModel>();
    /**
     * Replaced on each notice result; the notice click handler reads it by position when the click
     * happens.
     */
    private List<MOATZModel> tzModelList;
    /**
     * The two task ids route each request's result to the right case in refresh.
     */
    private static final int MOAGetQuYuListTaskID = 111;
    private static final int MOAGetTZGGListTaskID = 222;
    /**
     * Flips on each later tap of the area row and on each area choice; true means the panel is
     * hidden with a down arrow.
     */
    private boolean isShow;
    private AreaAdapter quYuAdapter;
    private TzAdapter tzAdapter;
    /**
     * Set only in messaging mode 1, and unregistered in onDestroy.
     */
    private UIDataReceiver dataReceiver = null;  //即时通讯
    /**
     * Static reference to the latest instance, cleared when that instance is destroyed.
     */
    public static Activity activity;
    /**
     * Set by setTime and read by getWeek.
     */
    private Calendar calendar;
    /**
     * Holds the weekday prefix; getWeek appends one day character to it and returns the result.
     */
    private String Week = "星期";
    // 环信即时通讯
    private EaseIMAction easeIMAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved in the static field for outside access; onDestroy clears it only while it still
        // points to this instance.
        activity = this;
        setLayout(R.layout.frm_jj_maincontentlayout);
        getNbBar().hide();
        // Fills the date and weekday views once at creation; they do not update later.
        setTime();
        getXiaQuList(); // 获取辖区信息
        getTZGGList(); // 获取通知公告
        StartupAction.run();
        MessageUpdater.update(getActivity(), null);
        // Mode 1 uses the receiver-based messaging, and mode 2 (below) uses EaseIMAction; the
        // lifecycle methods check the same values.
        if (MOABaseInfo.isWxxEnable() == 1) {
            dataReceiver = new UIDataReceiver();  //即时通讯
            IMChatUtils.registerDataReceiver(dataReceiver, getContext());
        }
        //环信即时通讯
        if (MOABaseInfo.isWxxEnable() == 2) {
            easeIMAction = new EaseIMAction(activity);
            // EaseIMAction gets onCreate before connect, and later onResume, onStop and onDestroy
            // from this activity.
            easeIMAction.onCreate(savedInstanceState);
            easeIMAction.connect();
        }

    }

    /**
     * Checks that the login is still valid. On success the result goes to
     * LoginAction.dealLoginResult; on failure a dialog shows the server message and its OK button
     * logs out. The exception and finally handlers do nothing.
     */
    private void checkLogin() {
        LoginCheckTask task = new LoginCheckTask();
        task.callback = new BaseTask.Callback() {

            @Override
            public void refresh(final Object obj) {
                new ResultDealer(getActivity(), (JsonObject) obj, new ResultDealer.SuccessHandler() {

                    @Override
                    public void deal() {
                        LoginAction.dealLoginResult(obj, null, null);
                    }
                }, new ResultDealer.FailureHandler() {

                    @Override
                    public void deal(String message) {
                        MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setTitle("提示");
                        dialog.setPositiveButton("确定", new MessageDialog.ButtonClickListener() {

                            @Override
                            public void onClick(Button button) {
                                MoaApiHelper.logout(getActivity());
                            }
                        });
                        dialog.setMessage(message);
                        dialog.show();
                    }
                }, new ResultDealer.ExceptionHandler() {

                    @Override
                    public void deal() {
                    }
                }, new ResultDealer.FinallyHandler() {

                    @Override
                    public void deal() {
                    }
                }).handle();
            }
        };
        task.start();
    }

    private void getXiaQuList() {
        // Passing this as listener sends the response to refresh with MOAGetQuYuListTaskID.
        ProjectSiteInfoRequest request = new ProjectSiteInfoRequest(MOAGetQuYuListTaskID, this);
        request.start();
    }

    private void getTZGGList() {
        InfoListRequest request = new InfoListRequest(MOAGetTZGGListTaskID, this);
        request.start();
    }

    /**
     * 设置日期和星期
     */
    private void setTime() {
        calendar = Calendar.getInstance();
        // For example, a day in March formats as yyyy年03月dd日.
        String date = DateFormat.format("yyyy年MM月dd日", calendar.getTime()).toString();
        dateTv.setText(date);
        weekTv.setText(getWeek());
    }

    private String getWeek() {
        // Maps DAY_OF_WEEK to a Chinese day character; for example, WEDNESDAY gives 星期三 and SUNDAY
        // gives 星期天.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                Week = Week + "天";
                break;
            case Calendar.MONDAY:
                Week = Week + "一";
                break;
            case Calendar.TUESDAY:
                Week = Week + "二";
                break;
            case Calendar.WEDNESDAY:
                Week = Week + "三";
                break;
            case Calendar.THURSDAY:
                Week = Week + "四";
                break;
            case Calendar.FRIDAY:
                Week = Week + "五";
                break;
            case Calendar.SATURDAY:
                Week = Week + "六";
                break;
            default:
                Week = Week + "一";
                break;
        }
        return Week;
    }

    /**
     * Starting at 0 means the first Back press always shows the toast.
     */
    private long exitTime = 0;

    public void ExitApp() {
        // Example: a press at time t shows the toast and saves t; a press at t+1500 ms finishes
        // the page, while a press at t+2500 ms shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.show(MOAJJMainActivity.this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @OnClick({ R.id.main_area_ll })
    public void click(View v) {
        switch (v.getId()) {
            case R.id.main_area_ll:
                try {
                    // A ViewStub can inflate only once; later taps throw here, and the catch block
                    // turns that into a show/hide toggle.
                    View xzLayout = viewStub.inflate();
                    GridView quYuGridView = (GridView) xzLayout.findViewById(R.id.gv);
                    // Uses whatever area list has arrived by now; if the area request has not
                    // returned yet, it is empty and filled when the request returns.
                    quYuAdapter = new AreaAdapter(quYuModelList, getContext());
                    quYuGridView.setAdapter(quYuAdapter);
                    quYuGridView.setOnItemClickListener(this);
                } catch (Exception e) {
                    // 已经inflate过，切换显示状态
                    isShow = !isShow;
                    if (isShow) {
                        areaArrow.setImageResource(R.drawable.img_down_icon);
                        // After inflation, visibility set on the stub applies to the inflated
                        // view.
                        viewStub.setVisibility(View.GONE);
                    } else {
                        areaArrow.setImageResource(R.drawable.img_up_icon);
                        viewStub.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void refresh(int taskID, Object json) {
        switch (taskID) {
            case MOAGetQuYuListTaskID:
                // Refilled in place rather than replaced, so an adapter created earlier by click
                // stays bound to the same list.
                quYuModelList.clear();
                quYuModelList.addAll(ModelParser.parseQuYuList(json));
                if (quYuAdapter != null) {
                    quYuAdapter.notifyDataSetChanged();
                }
                // Each area result makes the first area the current selection, replacing any area
                // chosen before.
                if (quYuModelList.size() > 0) {
                    PrefUtil.setConfigValue("placename", quYuModelList.get(0).placename);
                    PrefUtil.setConfigValue("placecode", quYuModelList.get(0).placecode);
                    areaTv.setText(PrefUtil.getConfigValue("placename"));
                }
                break;
            case MOAGetTZGGListTaskID:
                // A new list and adapter are built on each result; the item listener reads
                // tzModelList when clicked, so it always uses the latest list.
                tzModelList = ModelParser.parseTZList(json);
                tzAdapter = new TzAdapter(tzModelList, getContext());
                tzListView.setAdapter(tzAdapter);
                tzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The detail page is picked by the notice's infoID, added as rowGuid.
                        String url = "http://portal.example/ejs.m7.mobileApp/pages/info/detail.html?cateNum=001004&rowGuid=" + tzModelList.get(position).infoID;
                        String title = tzModelList.get(position).title;
                        Intent intent = new Intent();
                        intent.setClass(MOAJJMainActivity.this, BaseWebLoaders.class);
                        // BaseWebLoaders takes titles and URLs as matching arrays; here each holds
                        // one page.
                        String[] titles = { title };
                        String[] urls = { url };
                        intent.putExtra("PAGE_TITLES", titles);
                        intent.putExtra("PAGE_URLS", urls);
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Called only from the area grid set up in click, so quYuAdapter is set by then.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrefUtil.setConfigValue("placename", quYuModelList.get(position).placename);
        PrefUtil.setConfigValue("placecode", quYuModelList.get(position).placecode);
        areaTv.setText(PrefUtil.getConfigValue("placename"));
        // Keeps the toggle in step: the panel is now hidden, so isShow becomes true and the next
        // tap on the area row shows it again.
        isShow = !isShow;
        areaArrow.setImageResource(R.drawable.img_down_icon);
        viewStub.setVisibility(View.GONE);
        // Redraws the grid after the saved selection changed.
        quYuAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ExitApp();
                // Back is consumed here, so only ExitApp decides whether the page closes.
                return true;
        }
        // Keys other than Back are reported as not handled here.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 1 does nothing on resume; mode 2 relies on easeIMAction having been created in
        // onCreate under the same mode.
        if (MOABaseInfo.isWxxEnable() == 1) {
            //即时通讯

        } else if (MOABaseInfo.isWxxEnable() == 2) {
            //环信即时通讯
            easeIMAction.onResume();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MOABaseInfo.isWxxEnable() == 2) {
            //环信即时通讯
            easeIMAction.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // if it still refers to this one.
        if (activity == this) {
            activity = null;
        }
        if (MOABaseInfo.isWxxEnable() == 1) {
            //即时通讯
            if (dataReceiver != null) {
                IMChatUtils.unregisterDataReceiver(dataReceiver, getContext());
            }
        }
        // Checked against null rather than the mode, so it runs whenever onCreate created it.
        if (easeIMAction != null) { //同时销毁环信聊天的内容
            easeIMAction.onDestroy();
        }
    }

    @Override
    public void receiveMessageAction(Context context, Intent intent) {
        // A negative tab index means there is no chat tab, and the fragment and badge updates are
        // skipped.
        int tabIndex = MOABaseInfo.needWXX();
        //即时通讯
        String offline = intent.getStringExtra("MQTTSTATE");
        // A "MQTTSTATE" of "02" fetches offline messages; other values skip the fetch.
        if (offline != null && offline.equals("02")) {
            IMChatUtils.fetchOfflineMessages(context, offline);
        }
        String forbidmsg = intent.getStringExtra("NOTIFI_REFLAG");
        String groupname = intent.getStringExtra("groupname");
        // "NOTIFI_REFLAG" "03" reports that the named group was dissolved, and "04" that the user
        // was removed from it.
        if ("03".equals(forbidmsg)) {
            ToastUtil.show(context, "群组" + groupname + "已被解散");
        } else if ("04".equals(forbidmsg)) {
            ToastUtil.show(context, "您已被移出群组" + groupname);
        }
        if (tabIndex >= 0) {
            ((IMChatFragment) FrmMainTabbarFragment.tabModels[tabIndex].fragment).receiveMessageAction(offline);
            // The badge text is the unread count from IMMessageDao, turned into a string.
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(tabIndex, "" + IMMessageDao.countUnreadMessages());
        }
    }

    /**
     * Shows the area grid in a dialog anchored top-left, using the current area list and replacing
     * quYuAdapter with a new adapter.
     */
    public void showDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.vs_content, null);
        // 找到目标区域的控件，点击哪里就弹出浮层

        Dialog dialog = new Dialog(getContext());

        GridView quYuGridView = (GridView) view.findViewById(R.id.gv);
        quYuAdapter = new AreaAdapter(quYuModelList, getContext());
        quYuGridView.setAdapter(quYuAdapter);
        dialog.setContentView(view);
        Window window = dialog.getWindow();

        // display设置大小
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        // 获取WindowManager.LayoutParams对象
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.TOP | Gravity.LEFT);// 左上角显示
        // Offsets and width come from the screen size; on a 1080×1920 display this gives x=54,
        // y=230 (230.4 truncated) and width=1080.
        lp.x = (int) (displayWidth * 0.05);
        lp.y = (int) (displayHeight * 0.12);// 表示dialog中设置的距离上下的边距

        lp.width = (int) (displayWidth * 1.0);// dialog中设置的宽度

        dialog.setCancelable(true);

        dialog.show();
    }

}
