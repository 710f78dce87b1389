/*
 * Registers, on a LinkifyPluginHolder, a handler that turns URLs in a link destination into
 * rendered spans. register looks for the holder among installed plugins, then among added ones,
 * installing it if found there and throwing IllegalStateException otherwise. The handler runs
 * Linkify on the destination and, for each URL span, opens the URL through LinkActions.handler and
 * places a new object from the renderer registered for Image, shifted by the given length.
 */
package linkify;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import nodes.Image;

import markup.CameraUtils;
import markup.ItemEditor;
import markup.Item;
import markup.Plugin;
import markup.PluginContext;
import markup.PluginHost;
import markup.Renderer;
import markup.SpanPlacer;

import links.LinkActions;
import app.layout.LinkifyPluginHolder;

import props.TextSink;

/**
 * Adds a handler to the LinkifyPluginHolder that places an Image renderer span over each URL that
 * Linkify finds in a link destination.
 */
public class LinkifyPlugin extends Plugin {

    /**
     * Linkify mask bits, handed on to the handler that register creates.
     */
    public final int linkMask;

    public LinkifyPlugin(int linkMask, boolean iriDisabled) {
        this.linkMask = linkMask;
    }

    @Override
    public void register(PluginHost.Context context) {
        final PluginContext pluginContext = (PluginContext) context;
        // Use an already installed holder, otherwise install it from the added plugins
        PluginHost plugin = PluginContext.findPlugin(pluginContext.installed, LinkifyPluginHolder.class);
        if (plugin == null) {
            plugin = PluginContext.findPlugin(pluginContext.plugins, LinkifyPluginHolder.class);
            if (plugin == null) {
                throw new IllegalStateException("Requested plugin is not added: " + LinkifyPluginHolder.class.getName() + ", plugins: " + pluginContext.plugins);
            }
            // Once installed, later registrations find the holder on the first lookup and do not
            // install it again.
            pluginContext.install(plugin);
        }
        final LinkifyPluginHolder linkifyPluginHolder = (LinkifyPluginHolder) plugin;
        final LinkifySpanHandler linkifySpanHandler = new LinkifySpanHandler(linkMask);
        // Each register call adds a new handler to the holder.
        linkifyPluginHolder.handlers.add(linkifySpanHandler);
    }

    public static class LinkifySpanHandler implements LinkifyPluginHolder.Handler {

        public final int linkMask;

        public LinkifySpanHandler(int linkMask) {
            this.linkMask = linkMask;
        }

        @Override
        public void linkify(Item item, String destination, int length) {
            final ItemEditor itemEditor = (ItemEditor) item;
            final Renderer renderer = ((CameraUtils) itemEditor.configuration.utilities).renderers.get(Image.class);
            // Without a renderer registered for Image, nothing is linked.
            if (renderer == null) return;

            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(destination);
            // Linkify.addLinks returns false when it finds nothing, so such destinations place no
            // spans.
            if (addLinks(spannableStringBuilder, this.linkMask)) {
                final URLSpan[] uriSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
                if (uriSpans != null && uriSpans.length > 0) {
                    final TextSink sink = itemEditor.sink;
                    final SpanPlacer placer = itemEditor.placer;
                    for (URLSpan span : uriSpans) {
                        LinkActions.handler.open(sink, span.getURL());

                        // The renderer is asked for a new object for every URL.
                        final Object proxy = renderer.create(itemEditor.configuration, sink);
                        // Span offsets are relative to the destination; adding length moves them
                        // into the item's text, e.g. length 10 turns 0..19 into 10..29.
                        final int start = spannableStringBuilder.getSpanStart(span) + length;
                        final int end = spannableStringBuilder.getSpanEnd(span) + length;
                        SpanPlacer.place(placer, proxy, start, end);
                    }
                }
            }
        }

        /**
         * Overridable hook that the handler calls once for every destination.
         */
        public boolean addLinks(Spannable spannable, int linkMask) {
            return Linkify.addLinks(spannable, linkMask);
        }
    }
}
