/*
 * Fetches an AudioSample through a Kotlin continuation and takes a long waitTill argument.
 */
package app.recognition.match;

import kotlin.coroutines.Continuation;

public interface ChunkSource {

    Object fetchChunk(long waitTill, Continuation<? super AudioSample> $completion);
}
