/*
 * A buffered source that adds nothing beyond RawSource's read and close.
 */
package app.io.buffer

interface BufferedSource : RawSource
