/*
 * Extends SignatureGenerator with a suspending call that produces a Signature for a given long
 * bufferSize and returns it through a Kotlin continuation.
 */
package app.recognition.signature;

import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.SignatureGenerator;

import kotlin.coroutines.Continuation;

public interface SignatureSource extends SignatureGenerator {
    Object generateSignature(long bufferSize, Continuation<? super Signature> $completion);
}
