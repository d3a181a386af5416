// Stand-in for the B4A runtime's Common keywords: the static members the generated code calls
// (log, conversions, dialogs, starting activities, Wait For / Sleep / CallSub*).
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Array;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Common {
    public static final Object Null = null;
    public static final boolean True = true;
    public static final boolean False = false;
    /**
     * Fixed at 1 unless code assigns it, so DipToCurrent returns its input unchanged in this stub;
     * in B4A, Density is the device's display scale.
     */
    public static float Density = 1f;

    public static final Colors Colors = new Colors();
    public static final KeyCodes KeyCodes = new KeyCodes();
    public static final Bit Bit = new Bit();
    public static final DateTime DateTime = new DateTime();
    public static final Regex Regex = new Regex();
    public static final File File = new File();
    public static final TypefaceWrapper Typeface = new TypefaceWrapper();

    private static final Random random = new Random();
    private static final ConcurrentLinkedQueue<Integer> msgboxAnswers = new ConcurrentLinkedQueue<>();
    private static ProgressDialog progressDialog;

    public static class DialogResponse {
        public static final int POSITIVE = -1;
        public static final int NEGATIVE = -2;
        public static final int CANCEL = -3;
    }

    /** What a sub returns while it can still wait: wraps the BA.ResumableSub. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    /** Result of LastException. */
    public static class ExceptionWrapper extends AbsObjectWrapper<Exception> {
        public String getMessage() {
            return getObject() == null ? "" : String.valueOf(getObject().getMessage());
        }
    }

    // ---- log and simple keywords ----

    public static void LogImpl(String logId, String msg, int color) {
        // logId and color are ignored in this stub, and every line goes to the Android log under
        // the tag B4A; in B4A, the color sets how the line looks in the IDE log.
        Log.i("B4A", String.valueOf(msg));
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static int DipToCurrent(int length) {
        return (int) (length * Density);
    }

    /** Percent of the activity width. */
    public static int PerXToCurrent(float percent, BA ba) {
        int w = ba != null && ba.vg != null && ba.vg.getWidth() > 0 ? ba.vg.getWidth()
                : BA.applicationContext.getResources().getDisplayMetrics().widthPixels;
        return (int) (percent / 100 * w);
    }

    public static Map createMap(Object[] keyValuePairs) {
        Map m = new Map();
        m.Initialize();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2)
            m.Put(keyValuePairs[i], keyValuePairs[i + 1]);
        return m;
    }

    public static List ArrayToList(Object array) {
        List l = new List();
        l.Initialize();
        if (array != null)
            for (int i = 0; i < Array.getLength(array); i++)
                l.Add(Array.get(array, i));
        return l;
    }

    public static int Asc(char c) {
        return c;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    /** Random int in [min, max). */
    public static int Rnd(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static double Max(double a, double b) {
        return Math.max(a, b);
    }

    public static String BytesToString(byte[] data, int offset, int length, String charset) throws Exception {
        return new String(data, offset, length, charset);
    }

    /** format "" (plain text, whole numbers without decimals) or "datetime". */
    public static String SmartStringFormatter(String format, Object value) {
        if ("datetime".equalsIgnoreCase(format)) {
            long t = BA.ObjectToLongNumber(value);
            return anywheresoftware.b4a.keywords.DateTime.Date(t) + " " + anywheresoftware.b4a.keywords.DateTime.Time(t);
        }
        // Any format other than datetime is treated as plain text in this stub, whereas B4A smart
        // strings also accept other formats, such as date, time and number formats.
        if (value instanceof Number && !(value instanceof Double || value instanceof Float))
            return value.toString();
        if (value instanceof Number)
            return BA.NumberToString(((Number) value).doubleValue());
        return BA.ObjectToString(value);
    }

    public static ExceptionWrapper LastException(BA ba) {
        ExceptionWrapper w = new ExceptionWrapper();
        w.setObject(BA.getLastException());
        return w;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmapResize(String dir, String fileName, int width, int height,
            boolean keepAspectRatio) throws Exception {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.InitializeResize(dir, fileName, width, height, keepAspectRatio);
        return b;
    }

    // ---- dialogs ----

    public static void ToastMessageShow(CharSequence text, boolean longDuration) {
        Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** The answer the next modal Msgbox2 returns (a DialogResponse value); the host has no user to press. */
    public static void queueMsgboxAnswer(int answer) {
        msgboxAnswers.add(answer);
    }

    /** Modal: shows the dialog, returns the next queued answer (else CANCEL) and closes the dialog. */
    public static int Msgbox2(CharSequence message, CharSequence title, String positive, String cancel,
            String negative, Bitmap icon, BA ba) {
        Activity a = BA.currentActivity(ba);
        AlertDialog d = null;
        if (a != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(a).setMessage(message).setTitle(title).setCancelable(false);
            if (positive != null && !positive.isEmpty())
                b.setPositiveButton(positive, null);
            if (cancel != null && !cancel.isEmpty())
                b.setNeutralButton(cancel, null);
            if (negative != null && !negative.isEmpty())
                b.setNegativeButton(negative, null);
            if (icon != null)
                b.setIcon(new BitmapDrawable(a.getResources(), icon));
            d = b.show();
        }
        // Returns at once with the queued answer instead of waiting for the user; in B4A, Msgbox2
        // blocks until a button is pressed and returns that button. The dialog is shown only until
        // this point and is then dismissed.
        Integer answer = msgboxAnswers.poll();
        if (d != null)
            d.dismiss();
        return answer == null ? DialogResponse.CANCEL : answer;
    }

    /** Shows the dialog and returns it; closing it raises Msgbox_Result(result) on ba. */
    public static Object MsgboxAsync(CharSequence message, CharSequence title, final BA ba) {
        Activity a = BA.currentActivity(ba);
        if (a == null)
            return null;
        final AlertDialog[] d = new AlertDialog[1];
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ba.raiseEvent(d[0], "msgbox_result", which);
            }
        };
        d[0] = new AlertDialog.Builder(a).setMessage(message).setTitle(title).setPositiveButton("OK", click)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        ba.raiseEvent(d[0], "msgbox_result", DialogResponse.CANCEL);
                    }
                }).show();
        return d[0];
    }

    public static void ProgressDialogShow(BA ba, CharSequence text) {
        ProgressDialogHide();
        Activity a = BA.currentActivity(ba);
        if (a == null)
            return;
        progressDialog = new ProgressDialog(a);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public static void ProgressDialogHide() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** target: an Intent (or its wrapper) or a module Class. */
    public static void StartActivity(BA ba, Object target) {
        if (target instanceof ObjectWrapper)
            target = ((ObjectWrapper<?>) target).getObject();
        Intent intent = target instanceof Intent ? (Intent) target
                : new Intent(BA.applicationContext, (Class<?>) target);
        BA.startActivityFrom(ba, intent);
    }

    // ---- resumable subs and calling subs ----

    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object senderFilter) {
        BA.waitFor(event, ba, rs, senderFilter);
    }

    public static void Sleep(BA ba, BA.ResumableSub rs, int milliseconds) {
        BA.postResume(rs, ba, null, milliseconds);
    }

    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        BA.completeResumableSub(rs, value);
    }

    public static void CallSubDelayed(BA ba, Object target, String sub) {
        BA.callSubDelayed(ba, target, sub, null);
    }

    public static void CallSubDelayed2(BA ba, Object target, String sub, Object arg) {
        BA.callSubDelayed(ba, target, sub, new Object[] {arg});
    }

    public static void CallSubDelayed3(BA ba, Object target, String sub, Object arg1, Object arg2) {
        BA.callSubDelayed(ba, target, sub, new Object[] {arg1, arg2});
    }

    public static Object CallSubNew(BA ba, Object target, String sub) {
        return callSubNow(ba, target, sub, new Object[0]);
    }

    public static Object CallSubNew2(BA ba, Object target, String sub, Object arg) {
        return callSubNow(ba, target, sub, new Object[] {arg});
    }

    public static Object CallSubNew3(BA ba, Object target, String sub, Object arg1, Object arg2) {
        return callSubNow(ba, target, sub, new Object[] {arg1, arg2});
    }

    private static Object callSubNow(BA ba, Object target, String sub, Object[] args) {
        Object sender = ba == null ? null : ba.eventsTarget;
        if (BA.resumeWaiting(sub, sender, null, args))
            return null;
        return BA.callSubByName(target, sub, sender, args);
    }
}
