/*
 * Shows a Baidu map with one marker per service center and the device's location, and pops a label
 * with the distance from the current position above a tapped marker. onCreateView inflates the
 * layout and registers this fragment with the application object. onStart finds the MapView, zooms
 * to 14, hides the zoom controls and removes one child view the first time, turns on the location
 * layer and installs the marker click listener. addAllMarker, addMyMarker and the info window all
 * use mBaiduMap, which is only assigned in onStart. onStop turns the location layer off, and
 * onDestroy also destroys the MapView and sets it to null.
 */
package com.ul.truckman;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ul.truckman.model.response.ServiceCenterItrm;

import java.util.List;

/**
 * 地图
 */
public class MapFragment extends Fragment {
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    LocationClient mLocClient;
    View view;
    private YDTApplication app;
    FragmentActivity activity;
    public static final String TAG = "LBSCloudAll";
    /**
     * Makes the zoom-control hiding and the child removal in onStart run once per fragment
     * instance, although onStart runs on every return to the foreground; removing index 1 again
     * would take out another child.
     */
    private boolean firstAddMap = true;//是否第一次添加地图

    /**
     * Replaces the existing overlays with one marker per service center; a null or empty list
     * leaves the map unchanged. Each marker's zIndex is its list position (0, 1, 2, …) and its
     * title is the center name, which the marker click listener reads back for the info window.
     */
    public void addAllMarker(List<ServiceCenterItrm> result) {
        if (result != null && result.size() > 0) {
            // Clears the earlier markers so that repeated calls do not stack duplicates.
            mBaiduMap.clear();
            // One descriptor is shared by every marker in the batch.
            BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int i = 0;
            for (ServiceCenterItrm info : result) {
                LatLng latLng = new LatLng(Double.valueOf(info.getLatitude()), Double.valueOf(info.getLongitude()));
                OverlayOptions overlayOptions = new MarkerOptions().icon(bd).position(latLng).title(info.getCenterName()).zIndex(i);
                Marker marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
                builder.include(latLng);
                i++;
            }
            LatLngBounds bounds = builder.build();
        }
    }

    /**
     * Passes a location fix to the map's location layer. Only the first fix handled by this
     * instance recenters the camera and is stored in mLat1/mLon1; later fixes only move the
     * location dot. The check is on mMapView, which onDestroy sets to null, so fixes that arrive
     * after destroy are dropped.
     */
    public void addMyMarker(BDLocation location) {
        if (location != null && mMapView != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                mLat1 = location.getLatitude();
                mLon1 = location.getLongitude();
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(ll);
                LatLngBounds bounds = builder.build();
                // The bounds are built from a single point, so the animation centers the map on
                // the fix.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    /**
     * 移动图层，显示出图标信息
     *
     * @param position 坐标
     * @param title    图标名称
     */
    public void moveMapShowInfoWindow(LatLng position, String title, int zIndex) {
        // Builds the bubble text from the title and the straight-line distance to the current
        // location, in whole meters. The cast truncates, so a distance of 1234.7 m shows as 1234.
        final TextView location = new TextView(activity);
        location.setBackgroundResource(R.drawable.location_tips);
        location.setPadding(30, 20, 30, 50);
        LatLng p1 = position;  //坐标
        // app.getCurrlocation() must already hold a location when a marker is tapped, because it
        // is read twice here with no check.
        LatLng p2 = new LatLng(app.getCurrlocation().getLatitude(), app.getCurrlocation().getLongitude());  //当前位置
        int distance = (int) DistanceUtil.getDistance(p1, p2);//与当前位置的距离
        location.setText(title + " 距离" + distance + "米");
        location.setTextColor(Color.WHITE);
        // Tapping the bubble closes it.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
            }
        });
        // Raises the bubble anchor by 47 screen pixels above the marker. Screen y grows downward,
        // so a marker drawn at (500, 800) gives an anchor at (500, 753), which is then converted
        // back to a LatLng using the current projection.
        Point p = mBaiduMap.getProjection().toScreenLocation(position);
        p.y -= 47;
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
        InfoWindow mInfoWindow = new InfoWindow(location, llInfo, 0);
        mBaiduMap.showInfoWindow(mInfoWindow);
        // Centers the camera on the bubble anchor rather than on the marker itself.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(llInfo);
        LatLngBounds bounds = builder.build();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
        mBaiduMap.animateMapStatus(u);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onStart looks up the MapView from this view.
        view = inflater.inflate(R.layout.fragment_map, container, false);
        activity = getActivity();
        app = (YDTApplication) activity.getApplication();
        app.setFragment(this);
        ImageView oneself = (ImageView) view.findViewById(R.id.oneself);
        // Recenters on the location the application currently holds, using the same single-point
        // bounds as addMyMarker.
        oneself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(app.getCurrlocation().getLatitude(), app.getCurrlocation().getLongitude()));
                LatLngBounds bounds = builder.build();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
                mBaiduMap.animateMapStatus(u);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turns off the location layer before the MapView is destroyed. Setting mMapView to null
        // makes addMyMarker ignore later fixes.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the MapView, as the Baidu MapView requires.
        mMapView.onPause();
    }

    BitmapDescriptor mCurrentMarker;
    /**
     * Set to false by the first fix in addMyMarker and never reset here, so the camera recenters
     * only once per instance.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    /**
     * mLat1 and mLon1 are written only from that first fix.
     */
    double mLat1;// 纬度
    double mLon1;// 经度

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs again on every start, so zoom level 14 is reapplied each time the fragment becomes
        // visible.
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        // 删除百度地图logo
        int childCount = mMapView.getChildCount();
        if (firstAddMap) {
            //获取地图上缩放工具
            View zoom = null;
            for (int i = 0; i < childCount; i++) {
                View child = mMapView.getChildAt(i);
                if (child instanceof ZoomControls) {//如果子对象是ZoomControls，获取此对象
                    zoom = child;
                    break;
                }
            }
            if (zoom != null) {//执行隐藏的操作
                zoom.setVisibility(View.GONE);
            }
            // Expects at least two children. Index 1 refers to the child order the map view had
            // before this call.
            mMapView.removeViewAt(1);
            firstAddMap = false;
        }
        // Enabled on every start and disabled in onStop, so location updates only draw while the
        // fragment is started.
        mBaiduMap.setMyLocationEnabled(true);//开启允许定位

        // Returning true consumes the click. The bubble is opened with the marker's position and
        // title.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                moveMapShowInfoWindow(marker.getPosition(), marker.getTitle(), marker.getZIndex());
                return true;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        mBaiduMap.setMyLocationEnabled(false);
    }
}
