/*
 * Chooses how each logcat trace row is drawn from its level. The constructor registers one
 * prototype of each of seven renderer classes. getPrototypeClass maps a trace's level to one of
 * those classes, which the RendererBuilder base uses to pick the matching prototype. Any level
 * without its own case is drawn by the plain TraceRenderer.
 */
package com.github.selvolia.lynx.renderer;

import com.github.selvolia.lynx.LynxConfig;
import com.github.selvolia.lynx.model.Trace;
import com.github.selvolia.lynx.model.TraceLevel;
import com.pedrogomez.renderers.Renderer;
import com.pedrogomez.renderers.RendererBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * RendererBuilder for the logcat traces list. Based on the Trace level this builder chooses the
 * renderer used to show each trace.
 */
public class TraceRendererBuilder extends RendererBuilder<Trace> {

  public TraceRendererBuilder(LynxConfig lynxConfig) {
    // Each class returned by getPrototypeClass has a prototype in this list, so a new level case
    // needs a matching prototype added here as well.
    List<Renderer<Trace>> prototypes = new LinkedList<>();
    prototypes.add(new TraceRenderer(lynxConfig));
    prototypes.add(new AssertTraceRenderer(lynxConfig));
    prototypes.add(new DebugTraceRenderer(lynxConfig));
    prototypes.add(new InfoTraceRenderer(lynxConfig));
    prototypes.add(new WarningTraceRenderer(lynxConfig));
    prototypes.add(new ErrorTraceRenderer(lynxConfig));
    prototypes.add(new WtfTraceRenderer(lynxConfig));
    setPrototypes(prototypes);
  }

  @Override protected Class getPrototypeClass(Trace content) {
    TraceLevel traceLevel = content.getLevel();
    Class rendererClass;
    switch (traceLevel) {
      case DEBUG:
        rendererClass = DebugTraceRenderer.class;
        break;
      case INFO:
        rendererClass = InfoTraceRenderer.class;
        break;
      case WARNING:
        rendererClass = WarningTraceRenderer.class;
        break;
      case ERROR:
        rendererClass = ErrorTraceRenderer.class;
        break;
      case ASSERT:
        rendererClass = AssertTraceRenderer.class;
        break;
      case WTF:
        rendererClass = WtfTraceRenderer.class;
        break;
      // Catches every level that has no case of its own above.
      default:
        rendererClass = TraceRenderer.class;
        break;
    }
    return rendererClass;
  }
}
