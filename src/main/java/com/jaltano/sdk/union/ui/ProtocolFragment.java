/*
 * Shows an agreement page whose only control is a back button that finishes the host activity.
 * Before inflating, it widens the activity's container to 70% of the screen width, but never
 * narrower than 310 dp.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jaltano.sdk.union.ui.floatwidget.ScreenUtils;
import com.jaltano.sdk.union.ui.res.UIManager;

public class ProtocolFragment extends BaseFragment implements View.OnClickListener{
    
    /**返回按钮*/
    private Button mBack;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned here because the container resizing below needs the activity before anything
        // else runs.
        activity = getActivity();
        /*此处对布局宽度进行适配*/
        int d_width = UIManager.dip2px(activity, 310);
        // Example: a 1080 px screen gives 756 px, while 310 dp at density 3 is 930 px, so the
        // width becomes 930.
        int width = (int) (ScreenUtils.getScreenWidth(activity) * 0.7);
        if (width < d_width) {
            width = d_width;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The container is looked up in the activity's own layout, not the fragment's, so it must
        // already exist there.
        LinearLayout layout = activity.findViewById(UIManager.getID(activity, "bn_container_view"));
        layout.setLayoutParams(params);
        
        View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_protocol"), container, false);
        /*返回按钮*/
        mBack = view.findViewById(UIManager.getID(activity, "bn_protocol_btn_back"));
        mBack.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBack.getId()) {
            activity.finish();
        }
    }

}
