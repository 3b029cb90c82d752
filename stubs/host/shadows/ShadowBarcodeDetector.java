package shadows;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * Stand-in for the Play services Vision barcode detector, whose decoder is a module of the Play
 * services app that no machine here has: each frame the app's CameraSource hands over is decoded on
 * this machine with zxing (every format zxing reads), and a code found comes back as one Barcode
 * with its text as raw and display value. The builder makes the detector without loading that
 * module.
 */
@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {

    @Implementation
    protected SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        // The luminance plane leads the NV21 data the camera delivers
        byte[] luminance = new byte[width * height];
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        data.rewind();
        data.get(luminance);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            barcode.valueFormat = Barcode.TEXT;
            try {
                barcode.format = Barcode.class.getField(result.getBarcodeFormat().name()).getInt(null);
            } catch (ReflectiveOperationException e) {
                barcode.format = 0;
            }
            found.append(0, barcode);
        } catch (ReaderException e) {
            // no code in this frame
        }
        return found;
    }

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    @Implementation
    protected void release() {
    }

    @Implements(BarcodeDetector.Builder.class)
    public static class ShadowBuilder {

        @Implementation
        protected BarcodeDetector build() {
            // The detector's own constructor taking the module handle, given none
            try {
                for (Constructor<?> constructor : BarcodeDetector.class.getDeclaredConstructors()) {
                    if (constructor.getParameterCount() == 1) {
                        constructor.setAccessible(true);
                        return (BarcodeDetector) constructor.newInstance((Object) null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("no BarcodeDetector constructor");
        }
    }
}
