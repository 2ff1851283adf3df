/*
 * A Weex component that turns its "content" attribute into a QR code bitmap. The code is encoded
 * as UTF-8 text and drawn into the ImageView of an inflated layout. Every other attribute is left
 * to WXComponent.
 */
package eeui.android.iflytekHyapp.component.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.jaltero.framework.extend.module.eeuiParse;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import eeui.android.iflytekHyapp.R;

import java.util.Collections;

/**
 * 二维码组件：shows the QR code of its "content" attribute.
 */
public class QrCodeView extends WXComponent<ViewGroup> {
    /**
     * The bitmap is 512 × 512, which is 262,144 pixels; at 4 bytes each in ARGB_8888 that is
     * 1,048,576 bytes per code.
     */
    private static final int SIZE = 512;
    private ImageView imageView;

    public QrCodeView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ViewGroup initComponentHostView(@NonNull Context context) {
        // The context must be an Activity, since its layout inflater is used.
        ViewGroup view = (ViewGroup) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_qrcode_view, null);
        imageView = view.findViewById(R.id.image_view);
        return view;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if (!"content".equals(key)) {
            return super.setProperty(key, param);
        }
        try {
            // A null attribute becomes the empty string. The CHARACTER_SET hint makes non-Latin
            // text, such as Chinese, encode as UTF-8 bytes.
            BitMatrix matrix = new QRCodeWriter().encode(eeuiParse.parseStr(param, ""), BarcodeFormat.QR_CODE, SIZE, SIZE,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // The pixels are laid out row by row, as the bitmap expects. For example, x=3,
                    // y=2 lands at index 2×512+3 = 1027; a set bit is a dark module.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            imageView.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException | IllegalArgumentException e) {
            // A failed encode clears the image, so an earlier code is not left showing for new
            // content.
            imageView.setImageDrawable(null);
        }
        // The method returns true even after a failure, so the content attribute always counts as
        // handled here.
        return true;
    }
}
