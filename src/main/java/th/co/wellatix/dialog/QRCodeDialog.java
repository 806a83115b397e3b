/*
 * Builds a dialog from the title and content stored in its arguments. The content is encoded with
 * ZXing's QRCodeWriter into a square BitMatrix, and createQRCode paints that matrix into a bitmap.
 * The bitmap is set on the dialog's image view. The AlertDialog has a single button that closes
 * it.
 */
package th.co.wellatix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import th.co.wellatix.R;
import th.co.wellatix.helper.UnitHelper;

/**
 * Shows a title and the QR code of a piece of text.
 */
public class QRCodeDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    /**
     * The size is in dp so the code is drawn at the same physical size on every screen. For
     * example, 240 dp at density 2.0 becomes 480 px.
     */
    private static final int QR_CODE_SIZE_DP = 240;

    /**
     * Title and content go into the arguments so they survive the fragment being recreated.
     */
    public static QRCodeDialog getInstance(String title, String content) {
        QRCodeDialog qrCodeDialog = new QRCodeDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        qrCodeDialog.setArguments(args);

        return qrCodeDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_qr_code, null, false);

        TextView titleText = (TextView) contentView.findViewById(R.id.qr_code_title_text);
        titleText.setText(getArguments().getString(ARG_TITLE));

        ImageView qrCodeImage = (ImageView) contentView.findViewById(R.id.qr_code_image);
        try {
            // The pixel size is passed as both width and height, so the request is for a square
            // code.
            qrCodeImage.setImageBitmap(createQRCode(getArguments().getString(ARG_CONTENT), UnitHelper.dpToPx(QR_CODE_SIZE_DP)));
        } catch (WriterException | IllegalArgumentException e) {
            // Empty or unencodable content leaves the image blank.
            e.printStackTrace();
        }

        // A null listener on the positive button means the button only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .setPositiveButton(R.string.close, null)
                .create();
    }

    /**
     * Draws the code's modules black on white, one bitmap pixel per matrix cell.
     */
    private static Bitmap createQRCode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);

        // The width and height are read from the matrix rather than taken from the requested size,
        // so the bitmap always matches what the encoder returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: cell (x, y) goes to index y * width + x. For example, with a
                // width of 480, cell (3, 2) goes to index 963.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the pixel rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
