/*
 * Awaits a MatchResult through a Kotlin continuation, which is a suspending call seen from Java.
 */
package app.recognition.match;

import com.sytavio.shazamkit.MatchResult;

import kotlin.coroutines.Continuation;

public interface MatchSource {
    Object awaitMatch(Continuation<? super MatchResult> $completion);
}
