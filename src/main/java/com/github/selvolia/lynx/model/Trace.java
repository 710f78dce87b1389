package com.github.selvolia.lynx.model;

import com.github.selvolia.lynx.exception.IllegalTraceException;

/**
 * Trace representation using the trace level, date and trace message. A valid logcat trace pattern
 * for this Model is: [TRACE DATE][TRACE LEVEL][SEPARATOR][MESSAGE]. As example this is a valid
 * logcat trace to be transformed to a Trace: 02-07 17:45:33.014 D/Any debug trace
 */
public class Trace {
  /**
   * For "02-07 17:45:33.014 D/msg", the date fills indices 0 to 17, index 18 is a space, the level
   * is at 19, '/' is at 20 and the message starts at 21.
   */
  private static final int END_OF_DATE_INDEX = 18;
  public static final int TRACE_LEVEL_INDEX = END_OF_DATE_INDEX + 1;
  private static final int START_OF_MESSAGE_INDEX = TRACE_LEVEL_INDEX + 1 + 1;
  /**
   * A 21-character string is the shortest accepted, and it gives an empty message.
   */
  public static final int MIN_TRACE_SIZE = START_OF_MESSAGE_INDEX;
  private static final char TRACE_LEVEL_SEPARATOR = '/';

  private final TraceLevel level;
  private final String message;

  public Trace(TraceLevel level, String message) {
    this.level = level;
    this.message = message;
  }

  /**
   * Builds a Trace from a valid String.
   *
   * @throws IllegalTraceException when trace format is illegal.
   */
  public static Trace fromString(String logcatTrace) throws IllegalTraceException {
    if (logcatTrace == null || logcatTrace.length() < MIN_TRACE_SIZE
        || logcatTrace.charAt(START_OF_MESSAGE_INDEX - 1) != TRACE_LEVEL_SEPARATOR) {
      throw new IllegalTraceException(
          "You are trying to create a Trace object from a invalid String. "
              + "Your trace have to be something like: '02-07 17:45:33.014 D/Any debug trace'.");
    }
    TraceLevel level = TraceLevel.getTraceLevel(logcatTrace.charAt(TRACE_LEVEL_INDEX));
    // The space at index 18 is dropped here and a single space is put back when date and message
    // are joined.
    String date = logcatTrace.substring(0, END_OF_DATE_INDEX);
    String message = logcatTrace.substring(START_OF_MESSAGE_INDEX, logcatTrace.length());
    return new Trace(level, date + " " + message);
  }

  public TraceLevel getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Trace)) {
      return false;
    }

    Trace trace = (Trace) o;

    if (level != trace.level) {
      return false;
    }
    return message.equals(trace.message);
  }

  @Override
  public int hashCode() {
    int result = level.hashCode();
    result = 31 * result + message.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Trace{" + "level=" + level + ", message='" + message + '\'' + '}';
  }
}
