// Stand-in replacement for Simple-YAML's CommentType (not served): where a comment is written.
package me.dalriria.libs.yaml.configuration.comments;

/**
 * Where a comment of a key is written.
 */
public enum CommentType {
    /** Lines above the key, one '# ' line each. */
    BLOCK,
    /** After the key on the same line. */
    SIDE
}
