/*
 * Represents a run of bytes taken from a Buffer without copying them, by keeping references to the
 * buffer's segment arrays plus a directory of offsets. The constructor walks the segment list
 * twice, once to count the segments and once to fill the arrays, and flags each segment it
 * references as shared. Reads such as getByte, rangeEquals, hashCode, toByteArray and write map
 * logical positions through the directory. Text, digest, case and substring operations first
 * flatten everything into a plain ByteString copy.
 */
package io;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  /**
   * One entry per segment; these are the buffer's own arrays, referenced rather than copied.
   */
  final transient byte[][] segments;
  /**
   * Two halves of length segments.length: the first holds each segment's cumulative end offset
   * within this string, the second each segment's start index in its array. Example: segments of 3
   * and 5 bytes starting at 10 and 0 give [3, 8, 10, 0].
   */
  final transient int[] directory;

  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null); // Not backed by a single array.
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Count the segments.
    int offset = 0;
    int segmentCount = 0;
    // Stops at the first segment whose bytes reach byteCount, so later segments are not counted;
    // that last segment may hold more bytes than needed.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Populate segments and directory.
    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];
    offset = 0;
    int segmentIndex = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentIndex] = s.data;
      offset += s.limit - s.pos;
      // Clamps the last segment's end so the final cumulative end, which is size(), equals
      // byteCount even when that segment holds extra bytes.
      if (offset > byteCount) {
        offset = byteCount;
      }
      directory[segmentIndex] = offset;
      directory[segments.length + segmentIndex] = s.pos;
      // Each referenced array now also belongs to this string, so its segment is flagged shared.
      s.shared = true;
      segmentIndex++;
    }
  }

  @Override public String utf8() {
    return toByteString().utf8();
  }

  @Override public String base64() {
    return toByteString().base64();
  }

  @Override public String hex() {
    return toByteString().hex();
  }

  @Override public ByteString toAsciiLowercase() {
    return toByteString().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return toByteString().toAsciiUppercase();
  }

  @Override public ByteString digest() {
    return toByteString().digest();
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override
  public byte getByte(int pos) {
    // The last cumulative end is the total size, so it bounds pos.
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segment(pos);
    // Converts the logical position to an array index: subtract where the segment starts in the
    // string, then add where its bytes start in the array.
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  /** Returns the segment that contains the byte at {@code pos}. */
  private int segment(int pos) {
    // Searches the cumulative ends for pos + 1, because the segment that holds pos is the first
    // one whose end is greater than pos. With ends [3, 8], pos 2 finds 3 at index 0; pos 3 misses
    // 4, and ~i turns the encoded insertion point back into index 1.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];
    int segmentOffset = 0;
    int segmentCount = segments.length;
    for (int i = 0; i < segmentCount; i++) {
      int pos = directory[segmentCount + i];
      int nextSegmentOffset = directory[i];
      // Each segment contributes its end minus the previous segment's end.
      System.arraycopy(
          segments[i], pos, result, segmentOffset, nextSegmentOffset - segmentOffset);
      segmentOffset = nextSegmentOffset;
    }
    return result;
  }

  /**
   * Appends this string's bytes to buffer without copying, by wrapping each shared array in a new
   * Segment.
   */
  @Override void write(Buffer buffer) {
    int offset = 0;
    int segmentCount = segments.length;
    for (int i = 0; i < segmentCount; i++) {
      int pos = directory[segmentCount + i];
      int limit = directory[i];
      // The new Segment reuses the array but covers only this string's bytes in it, from pos to
      // pos plus the segment's length.
      Segment segment = new Segment(segments[i], pos, pos + limit - offset);
      if (buffer.head == null) {
        // An empty buffer becomes a one-node circular list; otherwise the segment is pushed after
        // the tail, head.prev.
        buffer.head = segment.prev = segment.next = segment;
      } else {
        Segment tail = buffer.head.prev;
        tail.push(segment);
      }
      offset = limit;
    }
    // After the loop offset equals the total size.
    buffer.size += offset;
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    // An out-of-range request on this side returns false instead of throwing.
    if (offset < 0 || offset > size() - byteCount) return false;

    int segment = segment(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int segmentLimit = directory[segment] - segmentOffset;
      int segmentPos = directory[segments.length + segment];
      // Compares no further than the end of the current segment; the next iteration continues at
      // the start of the following segment.
      int segmentByteCount = Math.min(byteCount, segmentLimit + segmentOffset - offset);
      // Passes this segment's array directly to other, so no copy is made.
      if (!other.rangeEquals(otherOffset, segments[segment], offset - segmentOffset + segmentPos,
          segmentByteCount)) {
        return false;
      }
      offset += segmentByteCount;
      otherOffset += segmentByteCount;
      byteCount -= segmentByteCount;
      segment++;
    }
    return true;
  }

  @Override public boolean rangeEquals(
      int offset, byte[] other, int otherOffset, int byteCount) {
    // A range that falls outside either side returns false.
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    int segment = segment(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int segmentLimit = directory[segment] - segmentOffset;
      int segmentPos = directory[segments.length + segment];
      int segmentByteCount = Math.min(byteCount, segmentLimit + segmentOffset - offset);
      if (!Util.arrayRangeEquals(segments[segment], offset - segmentOffset + segmentPos, other,
          otherOffset, segmentByteCount)) {
        return false;
      }
      offset += segmentByteCount;
      otherOffset += segmentByteCount;
      byteCount -= segmentByteCount;
      segment++;
    }
    return true;
  }

  /**
   * Copies every byte into a new array, and each delegating method pays for this copy on every
   * call.
   */
  private ByteString toByteString() {
    return new ByteString(toByteArray());
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      // Sizes are compared first, so rangeEquals then covers the whole of both strings.
      return that.size() == size() && rangeEquals(0, that, 0, size());
    } else {
      return false;
    }
  }

  @Override public int hashCode() {
    // hash caches the result, with 0 meaning not yet computed; content whose hash is 0 is
    // recomputed on each call.
    int result = hash;
    if (result != 0) return result;

    result = 1;
    int segmentCount = segments.length;
    for (int s = 0, segmentOffset = 0; s < segmentCount; s++) {
      byte[] segment = segments[s];
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];
      for (int i = segmentPos, limit = nextSegmentOffset - segmentOffset + segmentPos;
          i < limit; i++) {
        // Same recurrence as Arrays.hashCode over the bytes in order, only walked across segments.
        result = 31 * result + segment[i];
      }
      segmentOffset = nextSegmentOffset;
    }
    hash = result;
    return result;
  }

  @Override public String toString() {
    return toByteString().toString();
  }

  private Object writeReplace() {
    // Always serialize segmented byte strings as standard byte strings.
    return toByteString();
  }
}
