/*
 * Screen-casting tab that finds DLNA renderers through the ScreenManager singleton, lets the user
 * pick and connect one, and lists local videos that open in the editor only after a connection is
 * up. Setup needs storage, audio and location permissions. lazyLoad starts it when those are
 * already granted. Otherwise tapping connect with no device chosen asks for them. Either success
 * path runs initDeviceManager, initVideoList and the network label. Search results come in through
 * a listener that refreshes deviceAdapter. The connect result comes through onStatusChanged. The
 * cl_ly overlay holds the device picker and the click handlers show or hide it.
 */
package com.cytavan.video.edit.fragment;

import android.Manifest;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaUtils;
import com.cytavan.lib.screening.DlnaManager;
import com.cytavan.lib.screening.ScreenManager;
import com.cytavan.lib.screening.callback.DeviceListCallback;
import com.cytavan.lib.screening.callback.InitCallback;
import com.cytavan.lib.screening.callback.ScreenSessionListener;
import com.cytavan.lib.screening.model.ScreenSession;
import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.activity.AudioActivity;
import com.cytavan.video.edit.activity.EditvedioActivity;
import com.cytavan.video.edit.activity.SelectpuzzleActivity;
import com.cytavan.video.edit.activity.WebActivity;
import com.cytavan.video.edit.adapter.DeviceAdapter;
import com.cytavan.video.edit.adapter.UiAdapter;
import com.cytavan.video.edit.adapter.VideoAdapter;
import com.cytavan.video.edit.base.BaseFragment;
import com.cytavan.video.edit.entity.UiModel;
import com.cytavan.video.edit.util.ActivityUtil;
import com.cytavan.video.edit.util.NetworkUtils;
import com.cytavan.video.edit.view.DividerItemDecoration;

import kotlin.Pair;
import org.jetbrains.anko.internals.AnkoInternals;
import permission.request.core.PermissionCallback;
import permission.request.core.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public class CytaVanFragment extends BaseFragment implements ScreenSessionListener {

    /**
     * List shown in rv; the search listener replaces it as a whole and never merges results into
     * it.
     */
    private List<ScreenSession> deviceList = new ArrayList<>();
    /**
     * Device picked in rv; while it is null, the connect button requests permissions instead of
     * connecting.
     */
    private ScreenSession selectedDevice;
    /**
     * Kept so that this exact listener can be removed when initDeviceManager runs again and in
     * onDestroy.
     */
    private DeviceListCallback deviceListener;


    private DeviceAdapter deviceAdapter;

    @BindView(R.id.tv_wangluo)
    TextView tv_wangluo;

    @BindView(R.id.bg2)
    ConstraintLayout bg2_lianjie;

    @BindView(R.id.tv_state)
    TextView tv_state;

    @BindView(R.id.picList)
    RecyclerView picList;
    @BindView(R.id.videoList)
    RecyclerView videoList;
    @BindView(R.id.audioList)
    RecyclerView audioList;
    @BindView(R.id.toosList)
    RecyclerView toosList;
    @BindView(R.id.cl_ly)
    ConstraintLayout cl_ly;

    @BindView(R.id.rv)
    RecyclerView rv;

    @BindView(R.id.qib_lb)
    QMUIAlphaImageButton qib_lb;

    @BindView(R.id.del)
    ImageView del;

    private DlnaManager deviceManager;

    /**
     * Set only by onStatusChanged on CONNECTED and never reset here; it controls whether a video
     * tap opens the editor.
     */
    private boolean connected = false;

    /**
     * The adapter position is used directly as an index into deviceList, which works because the
     * adapter is filled from that same list.
     */
    private void onDeviceItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        selectedDevice = deviceList.get(position);
        deviceAdapter.setSelectedPosition(position);
        deviceAdapter.notifyDataSetChanged();
        performClick();
    }

    /**
     * With no connection, a tap opens the device overlay instead of the editor and does not reach
     * performClick.
     */
    private void onVideoItemClick(VideoAdapter videoAdapter, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel item = videoAdapter.getItem(position);
        if (!connected) {
            Toast.makeText(context, "请先连接设备", Toast.LENGTH_SHORT).show();
            cl_ly.setVisibility(View.VISIBLE);
            return;
        }
        EditvedioActivity.Companion.start(context, 0, item);
        performClick();
    }

    /**
     * Chooses the action by comparing the title text, so these cases must match the strings in
     * UiModel.getUiData exactly; any other title also falls to the default and switches the
     * ViewPager to page 0.
     */
    private void onToolItemClick(UiModel item) {
        switch (item.title) {
            case "图片":
                AnkoInternals.internalStartActivity(activity, WebActivity.class, new Pair[0]);
                break;
            case "音频":
                AnkoInternals.internalStartActivity(activity, AudioActivity.class, new Pair[0]);
                break;
            case "拼接":
                AnkoInternals.internalStartActivity(activity, SelectpuzzleActivity.class, new Pair[0]);
                break;
            default:
                // 视频 and 画图: the video tools and 涂鸦 are on the 视频编辑 tab
                ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        }
    }

    /**
     * Tapping the overlay background or the del icon both simply hide the overlay.
     */
    private void onCloseLayerClick(View view) {
        cl_ly.setVisibility(View.GONE);
    }

    private void onDeleteLayerClick(View view) {
        cl_ly.setVisibility(View.GONE);
    }

    /**
     * With a device chosen this connects and the result arrives in onStatusChanged; with none
     * chosen it asks for permissions, and a full grant then starts the device search.
     */
    private void onConnectClick(View view) {
        if (selectedDevice != null) {
            deviceManager.connect(selectedDevice);
        } else {
            requestPermissions();
        }
    }

    private void onShowLayerClick(View view) {
        cl_ly.setVisibility(View.VISIBLE);
        performClick();
    }

    private void initDeviceManager() {
        // a later grant builds it again: the previous listener goes
        ScreenManager.getInstance().removeDeviceListListener(deviceListener);
        // Creates a new DlnaManager on every call; its status callbacks come back to this
        // fragment.
        deviceManager = new DlnaManager(context);
        deviceManager.setListener(this);
        deviceListener = new DeviceListCallback() {
            @Override
            public void onDeviceListChanged(List<ScreenSession> list) {
                // an empty result keeps the previous device list
                if (list != null && list.size() != 0) {
                    deviceList = list;
                }
                Log.i("8899", "onDeviceChanged: ");
                // Runs even when the new result was empty, so the adapter is refreshed with the
                // last non-empty list.
                deviceAdapter.setList(deviceList);
                deviceAdapter.notifyDataSetChanged();
            }
        };
        ScreenManager.getInstance().addDeviceListListener(deviceListener);
        ScreenManager.getInstance().startSearch();
    }

    /**
     * Asks for all three permissions in one request. Only a full grant goes on to ScreenManager
     * init; a partial grant gets the same toast as a denial.
     */
    private void requestPermissions() {
        PermissionRequest permission = PermissionRequest.with(getContext());
        permission.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        permission.permission(Manifest.permission.RECORD_AUDIO);
        permission.permission(Manifest.permission.ACCESS_FINE_LOCATION);
        permission.request(new PermissionCallback() {
            @Override
            public void onDenied(List<String> denyList, boolean quick) {
                Toast.makeText(requireContext(), "相关权限未赋予，请到设置界面打开相关权限", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGranted(List<String> grantList, boolean allGranted) {
                if (allGranted) {
                    // Follows the same steps as lazyLoad. onFailure is empty, so a failed init
                    // leaves the device list, the video list and the network label unchanged.
                    ScreenManager.getInstance().init(App.getContext(), new InitCallback() {
                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onSuccess() {
                            initDeviceManager();
                            initVideoList();
                            tv_wangluo.setText("当前网络：" + NetworkUtils.getNetworkName(activity));
                        }
                    });
                } else {
                    Toast.makeText(requireContext(), "相关权限未赋予，请到设置界面打开相关权限", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initVideoList() {
        // A new adapter is created on each call and replaces the old one on videoList, so a second
        // init does not add the videos twice.
        VideoAdapter videoAdapter = new VideoAdapter();
        MediaUtils.loadVideos(getActivity(), new MediaUtils.Callback() {
            @Override
            public void onResult(ArrayList<MediaModel> list) {
                // Videos are added whenever MediaUtils reports them, which can be after the
                // adapter is already attached below.
                videoAdapter.addData(list);
            }
        });
        videoList.setLayoutManager(new LinearLayoutManager(getContext()));
        videoList.setAdapter(videoAdapter);
        // The adapter is passed to the handler so that a tap reads its MediaModel from this
        // adapter.
        videoAdapter.setOnItemClickListener((adapter, view, position) -> onVideoItemClick(videoAdapter, adapter, view, position));
    }

    private void bindClickListeners() {
        cl_ly.setOnClickListener(view -> onCloseLayerClick(view));
        del.setOnClickListener(view -> onDeleteLayerClick(view));
        qib_lb.setOnClickListener(view -> onConnectClick(view));
        bg2_lianjie.setOnClickListener(view -> onShowLayerClick(view));
    }

    @Override
    public void onStatusChanged(ScreenSession device, int code) {
        if (code == DlnaManager.CONNECTED) {
            App.getContext().setScreenSession(device);
            Toast.makeText(activity, "连接设备成功", Toast.LENGTH_SHORT).show();
            tv_state.setText("当前状态：已连接");
            cl_ly.setVisibility(View.GONE);
            connected = true;
        }
    }

    @Override
    public void onRegionChanged(ScreenSession device, int region, int portNo) {
        Toast.makeText(activity, "连接设备失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cytavan;
    }

    @Override
    protected void initView() {
        super.initView();
        ScreenManager.setLogEnabled(false);

        // 初始化RecyclerView的适配器
        deviceAdapter = new DeviceAdapter();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(deviceAdapter);
        // Separates the device rows with a white divider 7dp thick.
        rv.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL, ActivityUtil.dpToPx(activity, 7.0F), androidx.core.content.ContextCompat.getColor(context, R.color.white)));
        deviceAdapter.setOnItemClickListener((adapter, view, position) -> onDeviceItemClick(adapter, view, position));

        UiAdapter uiAdapter = new UiAdapter();
        uiAdapter.setList(UiModel.getUiData());
        toosList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        toosList.setAdapter(uiAdapter);
        uiAdapter.setOnItemClickListener((adapter, view, position) -> onToolItemClick(uiAdapter.getItem(position)));

        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        ScreenManager.getInstance().removeDeviceListListener(deviceListener);
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        //检查所需权限
        if (PermissionRequest.isGranted(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ScreenManager.getInstance().init(App.getContext(), new InitCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {
                    initDeviceManager();
                    initVideoList();
                    tv_wangluo.setText("当前网络：" + NetworkUtils.getNetworkName(activity));
                }
            });
        }
    }
}
