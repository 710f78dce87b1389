/*
 * Builds the label and value rows for a media item's info screen, then hands control back to the
 * UI thread. run fills target.rows from scratch in a fixed order: the optional URI, then name,
 * path, formatted size, dimensions and date. Next come the EXIF rows for location, focal length,
 * exposure and camera model, plus aperture and ISO on Android N and later, and last a frame rate
 * row for videos. EXIF is read only when target.supportsExif accepts the file, and all EXIF rows
 * are left out when it is not. The callback must be an ItemActivityCallbacks, whose activity
 * supplies the context and receives the UiUpdateRunnable once every row is added.
 */
package app.fileinfo;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.DocumentResolver;

import app.saf.DocumentFile;

import com.evbeto.android.cinema.pro.R;

import exif.ExifAttributes;

import format.FormatUtils;

import info.ExifReader;
import info.InfoLocationRow;
import info.InfoRow;
import info.LocaleUtils;
import info.Rational;
import info.UriInfoRow;

import java.io.FileDescriptor;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ui.album.BaseMediaType;
import ui.album.VideoMediaType;

import us.koller.cameraroll.ui.ItemActivityCallbacks;
import us.koller.cameraroll.ui.UiUpdateRunnable;

public class FileInfoTask implements Runnable {

    /**
     * When true, the media URI is added as the first row.
     */
    public final boolean includeUri;
    public final BaseMediaType file;
    public final FileInfoTarget target;
    public final FileInfoTarget.FileInfoSink callback;

    public FileInfoTask(FileInfoTarget target, FileInfoTarget.FileInfoSink callback, BaseMediaType file, boolean includeUri) {
        this.target = target;
        this.callback = callback;
        this.file = file;
        this.includeUri = includeUri;
    }

    @Override
    public void run() {
        // A fresh list is assigned on every run, so rows from an earlier run are dropped rather
        // than appended to.
        target.rows = new ArrayList<>();
        // The callback is cast to ItemActivityCallbacks here and again when the result is posted,
        // so any other sink type throws ClassCastException.
        Context context = ((ItemActivityCallbacks) callback).activity;

        Uri mediaUri = file.getUri(context);
        DocumentFile document = DocumentResolver.resolveFile(context, mediaUri.toString());
        if(includeUri) {
            target.rows.add(new UriInfoRow(mediaUri.toString()));
        }
        target.rows.add(new InfoRow(context.getString(R.string.info_filename), file.name));
        target.rows.add(new InfoRow(context.getString(R.string.info_filepath), file.path));
        // A file the resolver cannot find is reported as size 0, which prints as 0.000 with the
        // first unit.
        long size = document != null ? document.length() : 0L;
        float scaledSize = size;
        // unitIndex counts the divisions by 1000, so 2,500,000 bytes divides twice to 2.5 with
        // unitIndex 2 and prints as 2.500 followed by SIZE_UNITS[2]. The loop test is strictly
        // greater, so exactly 1000 bytes stays at 1000.000 with unit index 0.
        int unitIndex = 0;
        // scale down in steps of 1000 to pick the unit
        while (scaledSize > 1000.0f) {
            scaledSize /= 1000.0f;
            unitIndex++;
        }
        String unit = FormatUtils.SIZE_UNITS[unitIndex >= FormatUtils.SIZE_UNITS.length ? 0 : unitIndex];
        // The app locale picks the decimal mark, so the same value can read 2,500 in locales that
        // use a comma.
        String fileSize = String.format(LocaleUtils.getLocale(context), "%.3f", scaledSize) + unit;
        target.rows.add(new InfoRow(context.getString(R.string.info_size), fileSize));

        ExifAttributes exif = null;
        if (target.supportsExif(context, file)) {
            exif = ExifReader.read(context, file);
        }

        //Get image dimensions
        InfoRow info = null;
        // Width comes first in the text. Without EXIF, the file's own getSizes supplies the width
        // and height as elements 0 and 1.
        if (exif != null) {
            String exifHeight = String.valueOf(ExifReader.getValue(ExifInterface.TAG_IMAGE_LENGTH,
                    exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)));
            String exifWidth = String.valueOf(ExifReader.getValue(ExifInterface.TAG_IMAGE_WIDTH,
                    exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)));
            String dimensions = exifWidth + " x " +
                    exifHeight;
            info = new InfoRow(context.getString(R.string.info_dimensions), dimensions);
        } else {
            int[] sizes=file.getSizes(context);
            String dimensions = sizes[0] + " x " +
                    sizes[1];
            info = new InfoRow(context.getString(R.string.info_dimensions), dimensions);
        }
        target.rows.add(info);

        //Date
        Locale locale = LocaleUtils.getLocale(context);
        // The output pattern shows weekday, day, month, year and a 24-hour time in the app locale.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE d MMM yyyy HH:mm", locale);
        String date = null;
        if (exif != null) {
            String newDate = String.valueOf(ExifReader.getValue(ExifInterface.TAG_DATETIME,
                    exif.getAttribute(ExifInterface.TAG_DATETIME)));
            // EXIF DateTime separates year, month and day with colons. A missing tag reaches the
            // parser as the text "null", which fails to parse, so date stays null and the fallback
            // below is used.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", locale);
            try {
                Date parsed = parser.parse(newDate);
                date = formatter.format(parsed);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // This runs both when there is no EXIF and when the EXIF date could not be parsed; the
        // Date constructor reads file.getDate as epoch milliseconds.
        if (date == null) {
            // fall back to the file's own date
            date = formatter.format(new Date(file.getDate(context)));
        }
        info = new InfoRow(context.getString(R.string.info_date), date);
        target.rows.add(info);

        //Get location
        if (exif != null) {
            Object latitude = ExifReader.getValue(ExifInterface.TAG_GPS_LATITUDE,
                    exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            Object longitude = ExifReader.getValue(ExifInterface.TAG_GPS_LONGITUDE,
                    exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            // Both coordinates are needed, and one missing gives Unknown. A reference other than
            // exactly N or E, including a missing one, sets the hemisphere flag to false.
            if (latitude != null && longitude != null) {
                boolean isNorthernHemisphere;
                Object isNorth = ExifReader.getValue(ExifInterface.TAG_GPS_LATITUDE_REF, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                isNorthernHemisphere = "N".equals(isNorth);
                double lat = Double.parseDouble(FormatUtils.parseCoordinate(String.valueOf(latitude), isNorthernHemisphere));

                boolean isEasternHemisphere;
                Object isEast = ExifReader.getValue(ExifInterface.TAG_GPS_LONGITUDE_REF, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
                isEasternHemisphere = "E".equals(isEast);
                double lon = Double.parseDouble(FormatUtils.parseCoordinate(String.valueOf(longitude), isEasternHemisphere));
                // The two numbers are joined with a comma and no space to form the location row's
                // value.
                String loc = lat + "," + lon;
                info = new InfoLocationRow(context.getString(R.string.info_location), loc);
            } else {
                info = new InfoLocationRow(context.getString(R.string.info_location), "Unknown");
            }
            target.rows.add(info);
        }

        //get focal length
        String focalLength = "Unknown";
        if (exif != null) {
            Object focal = ExifReader.getValue(ExifInterface.TAG_FOCAL_LENGTH,
                    exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            if (focal != null) {
                focalLength = String.valueOf(focal);
                // When Rational.parse returns a value, its float_value is shown with an mm suffix;
                // otherwise the raw EXIF text is kept without a unit.
                Rational r = Rational.parse(focalLength);
                if (r != null) {
                    focalLength = (r.float_value() + " mm");
                }
            }
            target.rows.add(new InfoRow(context.getString(R.string.info_focal_length), focalLength));
        }

        //get exposure time
        if (exif != null) {
            String exposure = String.valueOf(ExifReader.getValue(ExifInterface.TAG_EXPOSURE_TIME,
                    exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)));
            // String.valueOf turns a missing value into the text "null", which is why that text is
            // tested for.
            if (exposure != null && exposure.equals("null")) {
                exposure = "Unknown";
            } else {
                try {
                    // Half a second or longer prints one decimal, so 2 gives 2.0 sec. Shorter
                    // times become a rounded reciprocal, so 0.004 gives 1/250 sec. Locale.ENGLISH
                    // keeps a dot as the decimal mark, and text that is not a number is shown raw,
                    // without sec.
                    float exp = Float.parseFloat(exposure);
                    if (exp >= 0.5f) {
                        exposure = String.format(Locale.ENGLISH, "%.1f", exp) + " sec";
                    } else {
                        exposure = "1/" + Math.round(1.0f / exp);
                        exposure = exposure + " sec";
                    }
                } catch (NumberFormatException e) {
                    // keep the raw value
                }
            }
            target.rows.add(new InfoRow(context.getString(R.string.info_exposure), exposure));
        }

        //get camera model
        String model = "Unknown";
        if (exif != null) {
            Object make = ExifReader.getValue(ExifInterface.TAG_MAKE,
                    exif.getAttribute(ExifInterface.TAG_MAKE));
            Object mod = ExifReader.getValue(ExifInterface.TAG_MODEL,
                    exif.getAttribute(ExifInterface.TAG_MODEL));
            // Make and model are joined with one space only when both exist; either one alone
            // gives Unknown.
            if (make != null && mod != null) {
                model = "" + make + " " + mod;
            }
            info = new InfoRow(context.getString(R.string.info_camera_model), model);
            target.rows.add(info);
        }

        // The aperture and ISO rows appear only on Android N (API 24) and later, and only when
        // EXIF was read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && exif != null) {
            //get aperture
            String fNumber = "Unknown";
            Object aperture = ExifReader.getValue(ExifInterface.TAG_F_NUMBER,
                    exif.getAttribute(ExifInterface.TAG_F_NUMBER));
            if (aperture != null) {
                // The f-number value is appended as given, with no rounding.
                fNumber = "f/" + String.valueOf(aperture);
            }

            info = new InfoRow(context.getString(R.string.info_aperture), fNumber);
            target.rows.add(info);

            //get ISO
            String iso = "Unknown";
            {
                Object speed = ExifReader.getValue(ExifInterface.TAG_ISO_SPEED_RATINGS,
                        exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
                if (speed != null) {
                    iso = String.valueOf(speed);
                }
            }
            info = new InfoRow(context.getString(R.string.info_iso), iso);
            target.rows.add(info);
        }

        // The frame rate comes from the video's tracks. If several tracks carry a frame rate, the
        // last one read wins. A failure to open or read the file leaves -1, which is shown as
        // Unknown.
        if (file instanceof VideoMediaType) {
            String fps = "Unknown";
            int framerate = -1;
            //get fps
            MediaExtractor extractor = new MediaExtractor();
            // The document is resolved again from the file path, not from the media URI that was
            // used for the size.
            final DocumentFile documentFile = DocumentResolver.resolveFile(context, ((VideoMediaType) file).path);
            if (documentFile != null) {
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    parcelFileDescriptor = documentFile.openFileDescriptor(ParcelFileDescriptor.MODE_READ_ONLY);
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    extractor.setDataSource(fileDescriptor);
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            framerate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The extractor and the descriptor are released here whether or not reading
                    // succeeded.
                    extractor.release();
                    if (parcelFileDescriptor != null) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (framerate != -1) {
                fps = framerate + " fps";
            }
            target.rows.add(new InfoRow(context.getString(R.string.info_frame_rate), fps));
        }

        //post status
        ((ItemActivityCallbacks) callback).activity.runOnUiThread(new UiUpdateRunnable((ItemActivityCallbacks) callback));
    }

}
