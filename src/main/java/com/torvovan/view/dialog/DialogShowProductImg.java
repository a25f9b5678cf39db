/*
 * Shows one product's image, name and order number in a shared dialog that getInstance reuses
 * while the context stays the same. Callers fill it through setProductItem and setOrder before
 * showing it. Both methods clear or hide their part on null input, so a reused dialog does not
 * keep the previous product's data. A tap on the image or on the close button dismisses it.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvovan.bake.R;
import com.torvovan.http.ApiUrls;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.util.ImageUtils;
import com.torvovan.util.ListUtils;

/**
 * 商品大图预览：商品图片、商品名称和所属订单的手工单号，点击任意处关闭。
 */
public class DialogShowProductImg extends BaseDialog {
    private static DialogShowProductImg instance;

    private final NetworkImageView imgIv;
    private final TextView nameTv;
    private final TextView orderTv;

    /**
     * One shared instance per context, like DialogOperateTip.
     */
    public static DialogShowProductImg getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new DialogShowProductImg(context);
        }
        return instance;
    }

    private DialogShowProductImg(Context context) {
        super(context);
        setContentView(R.layout.dialog_show_product_img);
        initWindow(this);
        // Taller than the other dialogs: 80% of the screen height, the image takes what is left.
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The width set by initWindow is kept and only the height changes; a 1920 by 1080
            // landscape screen gives 864 pixels of width and 1080 * 4 / 5 = 864 of height.
            window.setLayout(window.getAttributes().width, metrics.heightPixels * 4 / 5);
        }
        imgIv = findViewById(R.id.dialog_product_img_niv);
        nameTv = findViewById(R.id.dialog_product_img_name_tv);
        orderTv = findViewById(R.id.dialog_product_img_order_tv);
        // Volley's NetworkImageView shows this drawable while an image loads and when the URL is
        // null.
        imgIv.setDefaultImageResId(R.drawable.bake_product_default_img);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        imgIv.setOnClickListener(dismissListener);
        findViewById(R.id.dialog_product_img_close_tv).setOnClickListener(dismissListener);
    }

    public void setOrder(KitchenOrder order) {
        // A null order, or one without an appointment order number, hides the line instead of
        // showing an empty label.
        if (order == null || TextUtils.isEmpty(order.getAppointmentOrderNO())) {
            orderTv.setVisibility(View.GONE);
        } else {
            orderTv.setText(mContext.getString(R.string.dialog_product_img_order, order.getAppointmentOrderNO()));
            orderTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The image is chosen as on the order card: the first custom image, else the product image
     * path joined to the API domain.
     */
    public void setProductItem(SdkKitchenProductItem productItem) {
        if (productItem == null) {
            nameTv.setText("");
            // A null URL clears any image left from the previous product.
            imgIv.setImageUrl(null, ImageUtils.getImageLoader());
            return;
        }
        nameTv.setText(productItem.getName());
        String imgUrl = productItem.getProductImgPath();
        if (!TextUtils.isEmpty(imgUrl)) {
            // A product path is turned into a full URL through its area domain; when no domain
            // matches, the path is kept as it is.
            AreaDomainUrl areaDomainUrl = ApiUrls.getAreaDomainUrl(imgUrl);
            if (areaDomainUrl != null) {
                imgUrl = areaDomainUrl.getCompleteUrl();
            }
        }
        // A first custom image overrides the product image, even when the product path resolved.
        if (ListUtils.isNotEmpty(productItem.getCustomImages())) {
            imgUrl = (String) productItem.getCustomImages().get(0);
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imgIv.setImageUrl(null, ImageUtils.getImageLoader());
        } else {
            imgIv.setImageUrl(ImageUtils.getImageUrl(imgUrl), ImageUtils.getImageLoader());
        }
    }
}
