package parse.options;

import parse.rules.Rules;

/**
 * Options for parsing
 */
public final class ParseOptions
{

  /**
   * Builder for options
   */
  public static final class Builder
  {
    /**
     * Defaults are flags 1, mode 1, limit 0, depth 0, all booleans false and rules null.
     */
    private Rules rules;
    private boolean lenient = false;
    private int limit = 0;
    private boolean strict = false;
    private int flags = 1;
    private boolean trimmed = false;
    private boolean quoted = false;
    private int depth = 0;
    private int mode = 1;

    /**
     * Creates options
     *
     * @return options
     */
    public ParseOptions build()
    {
      // Every build copies the builder's current values, so later setter calls do not change
      // options already built.
      return new ParseOptions(this);
    }

    /**
     * @param quoted whether to parse quoted
     * @param value  depth of parsing
     * @return builder
     */
    public Builder setDepthAndQuoted(int value, boolean quoted)
    {
      this.quoted = quoted;
      depth = value;
      return this;
    }

    /**
     * @param value flags
     * @return builder
     */
    public Builder setFlags(int value)
    {
      flags = value;
      return this;
    }

    /**
     * @param value limit
     * @return builder
     */
    public Builder setLimit(int value)
    {
      limit = value;
      return this;
    }

    /**
     * @param value whether to trim
     * @return builder
     */
    public Builder setTrimmed(boolean value)
    {
      trimmed = value;
      return this;
    }

    /**
     * @param value whether to parse in strict mode
     * @return builder
     */
    public Builder setStrict(boolean value)
    {
      strict = value;
      return this;
    }

    /**
     * @param value whether to parse in lenient mode
     * @return builder
     */
    public Builder setLenient(boolean value)
    {
      lenient = value;
      return this;
    }

    /**
     * @param value rules
     * @return builder
     */
    public Builder setRules(Rules value)
    {
      rules = value;
      return this;
    }

    /**
     * @param value parsing mode
     * @return builder
     */
    public final Builder setMode(int value)
    {
      mode = value;
      return this;
    }
  }

  private final Rules rules;
  private final boolean lenient;
  private final boolean strict;
  private final boolean trimmed;
  private final boolean quoted;
  private final int depth;
  private final int mode;
  private final int limit;
  private final int flags;

  /**
   * Every field is copied once through the static accessors, so the built options are immutable.
   */
  ParseOptions(Builder builder)
  {
    this.lenient = lenient(builder);
    this.limit = limit(builder);
    this.strict = strict(builder);
    this.flags = flags(builder);
    this.rules = rules(builder);
    this.trimmed = trimmed(builder);
    this.quoted = quoted(builder);
    this.depth = depth(builder);
    this.mode = mode(builder);
  }

  static int depth(Builder builder)
  {
    return builder.depth;
  }

  static int flags(Builder builder)
  {
    return builder.flags;
  }

  static boolean lenient(Builder builder)
  {
    return builder.lenient;
  }

  static int limit(Builder builder)
  {
    return builder.limit;
  }

  static boolean strict(Builder builder)
  {
    return builder.strict;
  }

  static boolean trimmed(Builder builder)
  {
    return builder.trimmed;
  }

  static int mode(Builder builder)
  {
    return builder.mode;
  }

  static boolean quoted(Builder builder)
  {
    return builder.quoted;
  }

  static Rules rules(Builder builder)
  {
    return builder.rules;
  }


  /**
   * Gets flags
   *
   * @return flags
   */
  public int getFlags()
  {
    return flags;
  }

  /**
   * Gets limit
   *
   * @return limit
   */
  public int getLimit()
  {
    return limit;
  }

  /**
   * Gets rules for parsing
   *
   * @return rules
   */
  public Rules getRules()
  {
    // Returns null when setRules was never called.
    return rules;
  }

  /**
   * Check whether strict mode is enabled
   *
   * @return whether
   */
  public boolean isStrict()
  {
    return strict;
  }

  /**
   * Check whether lenient mode is enabled
   *
   * @return whether
   */
  public boolean isLenient()
  {
    return lenient;
  }

  /**
   * Gets depth of parsing
   *
   * @return depth
   */
  public final int getDepth()
  {
    return depth;
  }

  /**
   * Gets whether to parse quoted. Options are default to {@code false}
   *
   * @return quoted
   */
  public final boolean isQuoted()
  {
    return quoted;
  }

  /**
   * Gets whether to trim. Options are default to {@code false}
   *
   * @return trimmed
   */
  public final boolean isTrimmed()
  {
    return trimmed;
  }

  /**
   * Gets parsing mode
   *
   * @return mode
   */
  public final int getMode()
  {
    return mode;
  }
}
