// Stand-in replacement for Simple-YAML's YamlCommentFormat (not served): the layout of a saved file.
package me.dalriria.libs.yaml.configuration.comments.format;

/**
 * The layout of a saved file.
 */
public enum YamlCommentFormat {
    /** Blank lines only where set with setBlankLine. */
    DEFAULT,
    /** Also a blank line before each block comment and before each top-level key. */
    PRETTY
}
