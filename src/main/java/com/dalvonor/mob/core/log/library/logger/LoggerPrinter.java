/*
 * Central printer behind both SDK logs. Each level method goes through the private log, which
 * takes the thread's pending tag and applies String.format only when there are arguments. The
 * synchronized public log then appends any stack trace and sends the message to each adapter that
 * accepts it. json and xml pretty-print their input and log it at DEBUG, or log an ERROR line when
 * the input does not parse. The adapter list and dispatch share the instance lock, so clearing,
 * adding and logging never overlap.
 */
package com.dalvonor.mob.core.log.library.logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Formats each call into one message and hands it to every adapter that accepts it. A tag set
 * with t applies to the next message on the same thread only.
 */
public class LoggerPrinter implements Printer {

    private static final int JSON_INDENT = 2;

    /**
     * ThreadLocal, so a tag set on one thread is never attached to another thread's message.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();

    private final List<LogAdapter> logAdapters = new ArrayList<>();

    @Override
    public Printer t(String tag) {
        // A null tag leaves any earlier pending tag in place instead of clearing it.
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Logger.DEBUG, null, message, args);
    }

    @Override
    public void d(Object object) {
        // String.valueOf turns a null object into the text "null", so it is logged as that text
        // and not as the empty-message fallback.
        log(Logger.DEBUG, null, String.valueOf(object));
    }

    @Override
    public void e(String message, Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Logger.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Logger.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Logger.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Logger.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Logger.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        // Only a leading { or [ after trimming decides how the text is parsed. For example, "
        // [1,2] " logs as an indented array, while "42" logs Invalid Json. Both results go through
        // d or e, so a tag set before json applies to them.
        if (json == null || json.trim().isEmpty()) {
            d("Empty/Null json content");
            return;
        }
        try {
            String text = json.trim();
            if (text.startsWith("{")) {
                // d is called without arguments, so % signs inside the JSON are never read as
                // format specifiers.
                d(new JSONObject(text).toString(JSON_INDENT));
            } else if (text.startsWith("[")) {
                d(new JSONArray(text).toString(JSON_INDENT));
            } else {
                e("Invalid Json");
            }
        } catch (JSONException exception) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source input = new StreamSource(new StringReader(xml));
            StreamResult output = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(input, output);
            // The first '>' ends the XML declaration the transformer writes by default, so the
            // document body starts on a new line.
            d(output.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (Exception exception) {
            e("Invalid xml");
        }
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {
        // The stack trace is appended after " : ", or stands alone when the message is null. For
        // example, e(ex, "Load failed") gives "Load failed : java.io.IOException..." followed by
        // the trace.
        if (throwable != null) {
            String trace = stackTrace(throwable);
            message = message != null ? message + " : " + trace : trace;
        }
        // Adapters never receive null or empty text.
        if (message == null || message.isEmpty()) {
            message = "Empty/NULL log message";
        }
        // Each adapter decides on its own. With no adapters, as after Cat or LogCat is switched
        // off, the message is dropped.
        for (LogAdapter adapter : logAdapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public synchronized void clearLogAdapters() {
        logAdapters.clear();
    }

    @Override
    public synchronized void addAdapter(LogAdapter adapter) {
        logAdapters.add(adapter);
    }

    private void log(int priority, Throwable throwable, String message, Object... args) {
        String tag = localTag.get();
        // The tag is removed before formatting, so a call whose String.format throws still clears
        // it.
        localTag.remove();
        // Formatting happens only with at least one argument, so d("100%") is logged as written; a
        // null args array also skips formatting.
        String text = message == null || args == null || args.length == 0 ? message : String.format(message, args);
        log(priority, tag, text, throwable);
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
