// Library internals (value encoding, varints, type descriptors, parcels) that stood in the
// companion of Helpers. No screen or job calls them; this file stays out of the build (README).
package app.util

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewParent
import androidx.core.view.ViewCompat
import app.builtins.BuiltInMethods
import app.builtins.BuiltIns
import app.builtins.ClassIds
import app.builtins.MappedTypes
import app.builtins.PlatformTypes
import app.descriptors.DescriptorUtils
import app.firebase.AppName
import app.keywords.Keywords
import app.valmero.ClassDescriptor
import app.valmero.ConstructorDescriptor
import app.valmero.DeclarationDescriptor
import app.valmero.DescriptorVisibilities
import app.valmero.FunctionDescriptor
import app.valmero.Visibility
import app.lazy.LazyHolder
import app.mfa.MfaFactor
import app.mfa.PhoneFactor
import app.mfa.TotpFactor
import app.model.ProtoLevel
import app.model.ProtoVisibility
import app.names.Name
import app.parcel.Payload
import app.polling.TvSocketConnection
import app.proto.Value
import app.psi.PropertyDescriptor
import app.result.Failure
import app.signature.SignatureUtils
import app.storage.UriUtils
import app.supertype.SuperTypes
import app.supply.SerializableSupplier
import app.supply.Supplier
import app.supply.ValueSupplier
import app.synthetic.SyntheticClassDescriptor
import app.tree.TypeQueueNode
import app.types.CapturedTypes
import app.types.KotlinType
import app.types.TypeConstructorSubstitution
import app.types.TypeDebug
import app.types.TypeHelpers
import app.types.TypeSubstitutor
import app.types.TypeUtils
import app.types.UnwrappedType
import app.types.Variance
import app.values.PathUtils
import app.values.ValueConstants
import app.writer.ByteWriter
import app.writer.PacketWriter
import app.writer.WriterHolder
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzafq
import com.google.firebase.storage.FirebaseStorage
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.math.RoundingMode
import java.util.ArrayDeque
import java.util.ArrayList
import kotlin.math.absoluteValue

/**
 * Groups unrelated static helpers. The only shared state they reach comes through singletons, such
 * as LazyHolder and the instance from AppName.getInstance() read by defaultStorage.
 */
object HelperInternals {



        /** Throws the exception held by a [Failure]; does nothing for any other value. */
        @JvmStatic
        fun Any?.throwIfFailed() {
            // Any value that is not a Failure, null included, returns without effect, so the call
            // can follow any result.
            if (this is Failure) throw this.exception
        }

        /**
         * Checks if the given strings are equal when stripping off the nullable suffix of the first. The optional string
         * is supposed to be nullable, and otherwise these strings should be equal.
         */
        @JvmStatic
        fun isNullableVariantOf(lower: String, upper: String): Boolean =
            lower == upper.replace("?", "")
                    || upper.endsWith("?") && lower + "?" == upper || "(" + lower + ")?" == upper

        /**
         * Encodes the given index [value] to the writer [w]: a type label, followed by the content of the value.
         */
        @JvmStatic
        fun encodeValue(value: Value, w: ValueWriter) {
            // The kind picks one branch below, and each branch starts with a varint label that
            // keeps different kinds apart. Lists and maps call this function again with the same
            // writer, so nested values land inline in one stream.
            val typeCase = value.kindCase
            // This dispatches on the enum ordinal, so it depends on the declaration order of
            // kindCase. Reordering that enum silently swaps the labels below.
            when (typeCase.ordinal) {
                0 -> {
                    // Kind 0 writes its label and nothing else, so every value of this kind
                    // encodes to the same bytes.
                    w.writeVarint(5)
                }
                1 -> {
                    w.writeVarint(10)
                    // The flag follows its label as a varint, so false and true differ only in
                    // that second value, 0 or 1.
                    w.writeVarint(if (value.boolValue) 1L else 0L)
                }
                2 -> {
                    w.writeVarint(15)
                    // Integers and doubles share label 15 and are both written as doubles, so 1
                    // and 1.0 produce identical bytes.
                    w.writeDouble(value.numberValue.toDouble())
                }
                3 -> {
                    val doubleValue = value.doubleValue
                    if (doubleValue.isNaN()) {
                        // NaN gets its own label instead of 15, so it never encodes equal to any
                        // number.
                        w.writeVarint(13)
                    } else {
                        w.writeVarint(15)
                        // -0.0 is folded to 0.0 so both zeros produce the same bytes.
                        w.writeDouble(if (doubleValue == -0.0) 0.0 else doubleValue)
                    }
                }
                4 -> {
                    val duration = value.durationValue
                    w.writeVarint(20)
                    // The two duration parts are written as z() then y(), while timestamps below
                    // write y() then z(). Each order must stay as it is, since swapping the parts
                    // changes every encoded duration.
                    w.writeVarint(duration.z().toLong())
                    w.writeVarint(duration.y().toLong())
                }
                5 -> {
                    val stringValue = value.stringValue
                    // A string is framed by label 25 in front and the closing 2 after its text.
                    // Map keys below reuse label 25 but get no closing 2.
                    w.writeVarint(25)
                    w.writeString(stringValue)
                    // The trailing 2 ends a variable-length string or byte run, so a shorter value
                    // is not confused with the start of a longer one. Lists and maps end the same
                    // way.
                    w.writeVarint(2L)
                }
                6 -> {
                    // Bytes use their own label but end with the same closing 2 as strings.
                    w.writeVarint(30)
                    w.writeBytes(value.bytesValue)
                    w.writeVarint(2L)
                }
                7 -> {
                    val pathValue = value.pathValue
                    w.writeVarint(37)
                    // For example, a parsed path of seven segments writes label 37, then label 60
                    // with segment 5, then label 60 with segment 6. A path of five or fewer
                    // segments writes label 37 alone. No closing 2 follows the segments.
                    val path = PathUtils.parsePath(pathValue)
                    // The first five path segments are not written. Only segments from index 5 on
                    // are emitted, each under label 60.
                    for (i in 5 until path.segments.size) {
                        w.writeVarint(60)
                        w.writeString(path.getSegment(i))
                    }
                }
                8 -> {
                    val timestamp = value.timestampValue
                    w.writeVarint(45)
                    // Both timestamp parts are widened to doubles, y() first, and no closing
                    // marker follows them.
                    w.writeDouble(timestamp.y().toDouble())
                    w.writeDouble(timestamp.z().toDouble())
                }
                9 -> {
                    val list = value.listValue
                    // A list is framed by label 50 and the closing 2 with the encoded elements in
                    // between, so an empty list writes just those two varints.
                    w.writeVarint(50)
                    // Each element is encoded in full before the list's own closing 2. For a list
                    // holding one list, the inner 2 is written just before the outer one.
                    for (element in list.valuesList) encodeValue(element, w)
                    w.writeVarint(2L)
                }
                10 -> {
                    val map = value.structValue
                    // A map marked with this __type__ entry is written as the single label
                    // Int.MAX_VALUE with no fields, so it ranks after every other label.
                    if (ValueConstants.TYPE_MARKER == map.fieldsMap["__type__"]) {
                        w.writeVarint(Int.MAX_VALUE.toLong())
                    } else {
                        // A plain map is framed by label 55 at the start and the closing 2 at the
                        // end.
                        w.writeVarint(55)
                        // Fields are written in the iteration order of fieldsMap. Each key is
                        // written under the string label 25, followed by its value.
                        for (entry in map.fieldsMap) {
                            val key = entry.key
                            val propValue = entry.value
                            w.writeVarint(25)
                            w.writeString(key)
                            // The value follows its key directly, so a nested map or list is
                            // written inline inside the outer map's frame.
                            encodeValue(propValue, w)
                        }
                        w.writeVarint(2L)
                    }
                }
                else -> throw IllegalArgumentException("unknown index value type $typeCase")
            }
        }

        /**
         * Converts a [zzafq] object to an [MfaFactor] object. Creates a [PhoneFactor] if the [zzafq] object has a
         * non-empty enrollment id, otherwise creates a [TotpFactor] if it holds TOTP info.
         *
         * @param mfaEnrollment the [zzafq] object to be converted.
         *
         * @return an [MfaFactor] object, or null if the [zzafq] object is null or holds neither.
         *
         * @see PhoneFactor
         * @see TotpFactor
         */
        @JvmStatic
        fun toMfaInfo(mfaEnrollment: zzafq?): MfaFactor? {
            if (mfaEnrollment == null) return null
            // mfaInfo stays null unless one of the two branches below assigns it.
            var mfaInfo: MfaFactor? = null
            // An enrollment id takes precedence, so an entry that has both an id and TOTP info
            // becomes a PhoneFactor. checkNotEmpty cannot fail here because emptiness was just
            // tested.
            if (!mfaEnrollment.zze().isNullOrEmpty()) { // mfaEnrollmentId
                // PhoneFactor receives zza(), zzd() and zzc(), then the checked zze(). TotpFactor
                // below receives zzd(), zzc() and zza(), then the TOTP info.
                mfaInfo = PhoneFactor(
                    mfaEnrollment.zza(), mfaEnrollment.zzd(),
                    mfaEnrollment.zzc(), Preconditions.checkNotEmpty(mfaEnrollment.zze())
                )
            } else if (mfaEnrollment.zzb() != null) { // totpInfo
                val totpInfo = mfaEnrollment.zzb()
                // The argument order differs from PhoneFactor's, so each call must keep matching
                // its own constructor.
                mfaInfo = TotpFactor(
                    mfaEnrollment.zzd(),
                    mfaEnrollment.zzc(), mfaEnrollment.zza(),
                    Preconditions.checkNotNull(totpInfo, "totpInfo cannot be null.")
                )
            }
            // The result is null when zze() is null or empty and zzb() is also null.
            return mfaInfo
        }

        /**
         * Converts a list of [zzafq] objects to a list of [MfaFactor] objects.
         *
         * @param proto the list of [zzafq] objects to be converted.
         *
         * @return an [ArrayList] of [MfaFactor] objects. If the input list is null or empty, an empty
         * [ArrayList] will be returned.
         */
        @JvmStatic
        fun toMfaInfoList(proto: List<zzafq>?): ArrayList<MfaFactor> {
            // A new list is built on every call, so the caller owns it, and a null input still
            // gives an empty, modifiable list.
            val mfaFactorList = ArrayList<MfaFactor>()
            proto?.let {
                for (mfaEnrollment in it) {
                    // Entries that convert to null are dropped, so the result can be shorter than
                    // the input.
                    toMfaInfo(mfaEnrollment)?.let { mfaInfo -> mfaFactorList.add(mfaInfo) }
                }
            } ?: return mfaFactorList
            // For example, three entries where one has neither an id nor TOTP info give a list of
            // two, in input order.
            return mfaFactorList
        }

        /** Checks if radix is in the valid range. */
        @JvmStatic
        fun checkRadix(radix: Int) {
            // 36 is the ten digits plus the 26 Latin letters.
            require(radix in IntRange(2, 36)) {
                "radix $radix was not in valid range ${IntRange(2, 36)}"
            }
        }



        /**
         * Encodes an integer value as a variable-length byte array.
         *
         * @param value the integer value to encode.
         *
         * @return a variable-length byte array representation of the given value.
         * @throws IllegalArgumentException if the value is negative.
         */
        @JvmStatic
        fun encodeVarint(value: Int): ByteArray {
            require(value >= 0) { "Value must be non-negative" }
            // Values 0 to 127 are a single byte holding the value itself, so 5 becomes the one
            // byte 5.
            if (value in 0..127) return byteArrayOf(value.toByte())
            // The offset of 128 makes 128 itself the smallest two-byte value: remaining is 0,
            // which gives the bytes -128 and 1.
            val remaining = value - 128
            // Values 128 and up split into a low byte with its top bit set (so it reads as
            // negative) and a high byte offset by one. For example, 300 gives remaining 172, so
            // the bytes are 44 - 128 = -84 (0xAC) and 172 / 128 + 1 = 2. Two bytes reach only up
            // to 16383, where the second byte is 127.
            return byteArrayOf((remaining % 128 - 128).toByte(), (remaining / 128 + 1).toByte())
        }

        /**
         * Creates a new writer based on the given receiver type.
         *
         * @param receiverType 1 for a [PacketWriter]; any other value gives a [ByteWriter].
         *
         * @return An instance of either [ByteWriter] or [PacketWriter].
         */
        @JvmStatic
        fun createWriter(receiverType: Int): ValueWriter {
            // A new writer is created on each call; nothing is cached or shared between callers.
            return when (receiverType) {
                // Every type other than 1, including 0, yields ByteWriter(0).
                0 -> ByteWriter(0)
                1 -> PacketWriter()
                else -> ByteWriter(0)
            }
        }

        /** Create a Failure instance with given Throwable exception. */
        @JvmStatic
        fun wrapFailure2(exception: Throwable): Failure = Failure(exception)

        /** Convert ProtoVisibility to its equivalent DescriptorVisibility. */
        @JvmStatic
        fun toDescriptorVisibility(protoVisibility: ProtoVisibility?): Visibility {
            // The six named proto values map one to one; null and any other value fall back to
            // PRIVATE.
            return when (protoVisibility) {
                ProtoVisibility.INTERNAL -> DescriptorVisibilities.INTERNAL
                ProtoVisibility.PRIVATE -> DescriptorVisibilities.PRIVATE
                ProtoVisibility.PRIVATE_TO_THIS -> DescriptorVisibilities.PRIVATE_TO_THIS
                ProtoVisibility.PROTECTED -> DescriptorVisibilities.PROTECTED
                ProtoVisibility.PUBLIC -> DescriptorVisibilities.PUBLIC
                ProtoVisibility.LOCAL -> DescriptorVisibilities.LOCAL
                else -> DescriptorVisibilities.PRIVATE
            }
        }

        /** Un-marshals a byte array into a Parcelable object by means of a Parcelable creator. */
        @JvmStatic
        fun unmarshalParcelable(byteArray: ByteArray, creator: Parcelable.Creator<*>): Payload {
            // A null creator fails here, before a Parcel is obtained, so no parcel is taken from
            // the pool.
            Preconditions.checkNotNull(creator)
            // obtain() takes a parcel from the platform's pool, and recycle() below hands it back.
            val parcel = Parcel.obtain()
            // The whole array is loaded, from offset 0 through its full length.
            parcel.unmarshall(byteArray, 0, byteArray.size)
            // unmarshall leaves the read position at the end of the data, so it must be reset
            // before the creator reads.
            parcel.setDataPosition(0)
            // A creator that yields anything other than a Payload throws ClassCastException here.
            val createFromParcel = creator.createFromParcel(parcel) as Payload
            // The parcel is recycled only after createFromParcel has finished reading from it.
            parcel.recycle()
            return createFromParcel
        }

        /**
         * Performs an integer division on two input integers and returns the result rounded in the specified direction.
         *
         * @param p The numerator.
         * @param q The denominator.
         * @param mode Direction of rounding.
         * @return p / q rounded to an integer according to the given rounding mode.
         * @throws ArithmeticException If q is zero, or if mode is UNNECESSARY and rounding was necessary.
         */
        @JvmStatic
        fun divideRounded(p: Int, q: Int, mode: RoundingMode): Int {
            // A zero divisor is rejected before dividing, with the same message Java uses for
            // integer division by zero.
            if (q == 0) {
                throw ArithmeticException("/ by zero")
            }
            val div = p / q // Integer division, which will truncate towards zero
            // rem takes the sign of p because div truncates toward zero. For example, p = -7 and q
            // = 2 give div -3 and rem -1.
            val rem = p - q * div

            // Int.MIN_VALUE / -1 wraps to Int.MIN_VALUE with a zero remainder, and it is returned
            // as is.
            if (rem == 0) {
                return div
            }

            /*
             * Normal Java division rounds towards 0, consistently with RoundingMode.DOWN. We just have to
             * deal with the cases where rounding towards 0 is wrong, which typically depends on the sign of
             * p / q.
             *
             * signum is 1 if p and q are both nonnegative or both negative, and -1 otherwise.
             */
            val signum = 1 or ((p xor q) shr (Integer.SIZE - 1))
            // increment says whether to move div one step away from zero, toward the true
            // quotient; signum gives the direction of that step.
            val increment: Boolean = when (mode) {
                RoundingMode.UNNECESSARY -> {
                    if (rem != 0) {
                        // rem is non-zero by this point, so UNNECESSARY always throws here.
                        throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    }
                    false
                }
                // DOWN keeps the truncated quotient, which already rounds toward zero, so 7 / 2
                // stays 3.
                RoundingMode.DOWN -> false
                // UP steps away from zero whenever there is a remainder: 7 / 2 gives 4 and -7 / 2
                // gives -4.
                RoundingMode.UP -> true
                // CEILING steps only for a positive quotient: 7 / 2 gives 4, while -7 / 2 stays
                // -3.
                RoundingMode.CEILING -> signum > 0
                // For example, p = -7 and q = 2 gives div -3, rem -1 and signum -1. FLOOR then
                // steps to -4.
                RoundingMode.FLOOR -> signum < 0
                RoundingMode.HALF_EVEN, RoundingMode.HALF_DOWN, RoundingMode.HALF_UP -> {
                    // absRem is the size of the remainder, so the tie test below works the same
                    // when p or q is negative.
                    val absRem = rem.absoluteValue
                    // This equals 2*|rem| - |q|, so its sign compares the remainder with half the
                    // divisor without dividing. For example, p = 7 and q = 2 gives 1 - 1 = 0, a
                    // tie. HALF_EVEN then rounds the odd 3 up to 4.
                    val cmpRemToHalfDivisor = absRem - (q.absoluteValue - absRem)
                    // A remainder above half the divisor always steps and one below half never
                    // does, whatever the HALF mode.
                    when {
                        // On an exact tie, HALF_UP steps away from zero, HALF_EVEN steps only when
                        // div is odd, and HALF_DOWN keeps div. For example, -7 / 2 under HALF_EVEN
                        // gives -4, because -3 is odd.
                        cmpRemToHalfDivisor == 0 -> (mode == RoundingMode.HALF_UP
                                || (mode == RoundingMode.HALF_EVEN && (div and 1) != 0))
                        else -> cmpRemToHalfDivisor > 0
                    }
                }
            }
            // For example, p = 8 and q = 3 under HALF_UP give div 2, rem 2 and a comparison of 2 -
            // 1 = 1, so the result is 3.
            return if (increment) div + signum else div
        }

        /** Returns true if the two characters are equal, ignoring case if specified. */
        @JvmStatic
        fun charsEqualIgnoreCase(char1: Char, char2: Char, ignoreCase: Boolean): Boolean {
            // Equal characters match at once, even when ignoreCase is false.
            if (char1 == char2) return true
            if (!ignoreCase) return false

            // For example, 'a' and 'A' both map to 'A' and match at the next test.
            val upper1 = char1.uppercaseChar()
            val upper2 = char2.uppercaseChar()

            if (upper1 == upper2) return true

            // Some characters have uppercase forms that differ but share a lowercase form, so both
            // case conversions are checked.
            if (upper1.lowercaseChar() == upper2.lowercaseChar()) return true

            return false
        }

        /** Shared instance held lazily by [LazyHolder]. */
        @JvmStatic
        val sharedInstance: LazyHolder
            get() = LazyHolder.lazyInstance.value as LazyHolder

        /** Returns the JVM name of the built-in member that [descriptor] overrides, or null if there is none. */
        @JvmStatic
        fun getJvmClassName(descriptor: DeclarationDescriptor): String? {
            // Only built-in descriptors are looked up. For any other descriptor, or for a built-in
            // with no mapped type, the function returns null.
            val overridden = if (BuiltIns.isBuiltIn(descriptor)) descriptor.getKotlinMappedType() else null
            if (overridden == null) {
                return null
            }

            // The branch taken depends on what propertyIfAccessor returns for the mapped
            // descriptor. Functions go through a JAVA_ONLY class lookup, and properties go through
            // their JVM signature.
            return when (val original = DescriptorUtils.propertyIfAccessor(overridden)) {
                is FunctionDescriptor -> {
                    // The result of this call is not used. Only the lookup below decides the
                    // return value.
                    BuiltIns.isBuiltIn(original)
                    // A class found under JAVA_ONLY is turned into its fully qualified name and
                    // looked up in platformMap; a missing class or map entry gives null.
                    DescriptorUtils.findByClassId(
                        DescriptorUtils.propertyIfAccessor(original),
                        ClassIds.JAVA_ONLY
                    )?.let { classDescriptor -> PlatformTypes.platformMap[DescriptorUtils.getFqName(classDescriptor)]?.asString() }
                }
                is PropertyDescriptor -> {
                    // A property whose signature cannot be computed, or whose signature is not in
                    // namesBySignature, gives null.
                    val signature = SignatureUtils.computeJvmSignature(original)
                    val jvmName = if (signature == null) null else MappedTypes.namesBySignature[signature]
                    jvmName?.asString()
                }
                else -> null
            }
        }

        /**
         * Maps function, constructor and property descriptors that pass the name check below to a
         * related declaration; every other kind of descriptor gives null.
         */
        @JvmStatic
        fun DeclarationDescriptor.getKotlinMappedType(): DeclarationDescriptor? {
            // This cheap name check runs before any class lookup, so most descriptors return null
            // early.
            if (name !in MappedTypes.mappedClasses
                && DescriptorUtils.propertyIfAccessor(this).name !in PlatformTypes.platformNames) {
                // A descriptor whose name is in neither set returns null here, whatever its kind.
                return null
            }
            // Functions and constructors share the FUNCTION_LIKE lookup, while properties use
            // PROPERTY_LIKE.
            return when (this) {
                is FunctionDescriptor, is ConstructorDescriptor -> DescriptorUtils.findByClassId(
                    this,
                    ClassIds.FUNCTION_LIKE
                )
                is PropertyDescriptor -> DescriptorUtils.findByClassId(
                    this,
                    ClassIds.PROPERTY_LIKE
                )
                else -> null
            }
        }

        /**
         * Tries getKotlinMappedType first and falls back to a FALLBACK lookup, so every descriptor
         * mapped there is mapped here too.
         */
        @JvmStatic
        fun DeclarationDescriptor.getPlatformMappedType(): DeclarationDescriptor? {
            val mapped = this.getKotlinMappedType()
            if (mapped != null) {
                return mapped
            }
            // The FALLBACK lookup is tried only for names with a special meaning, and only after
            // the mapped lookup fails.
            if (!BuiltInMethods.hasSpecialName(name)) {
                return null
            }
            return DescriptorUtils.findByClassId(this, ClassIds.FALLBACK)
        }

        /** Storage instance for the default app, using the app's storage bucket when one is configured. */
        @JvmStatic
        val defaultStorage: FirebaseStorage
            get() {
                // Each read looks the app up again and builds a storage instance through
                // FirebaseStorage.a. A deleted app fails at checkNotDeleted before its options are
                // read.
                val app = AppName.getInstance()
                app.checkNotDeleted()
                val options = app.firebaseOptions
                val bucket = options.bucket
                // The two branches differ only in the second argument passed to FirebaseStorage.a:
                // null, or a URI built from the bucket.
                return if (bucket == null) {
                    // With no bucket configured, the storage instance is requested without a
                    // bucket URL.
                    FirebaseStorage.a(app, null)
                } else {
                    try {
                        app.checkNotDeleted()
                        FirebaseStorage.a(app, UriUtils.normalize("gs://" + options.bucket))
                    } catch (e: UnsupportedEncodingException) {
                        // The encoding failure is logged with the bucket and rethrown as
                        // IllegalArgumentException.
                        Log.e("FirebaseStorage", "Unable to parse bucket:$bucket", e)
                        throw IllegalArgumentException("The storage Uri could not be parsed.")
                    }
                }
            }

        /**
         * Returns true if a superclass of this class, which is not a built-in, has a supertype with the constructor of
         * the class that declares [specialCallableDescriptor].
         */
        @JvmStatic
        fun ClassDescriptor.isSubClass(specialCallableDescriptor: DeclarationDescriptor): Boolean {
            // The target type is the default type of the class that declares the special callable;
            // a declaration inside anything other than a class throws ClassCastException.
            val superType: KotlinType =
                (specialCallableDescriptor.containingDeclaration as ClassDescriptor).defaultType()

            // The walk starts at the direct superclass, so the receiver itself is never tested.
            var current: ClassDescriptor? = SuperTypes.getSuperClass(this)
            // The walk ends when getSuperClass returns null, and if no superclass reaches the
            // target the function returns false.
            while (current != null) {
                // Synthetic superclasses are passed over but the walk continues through them to
                // their own superclass.
                if (current !is SyntheticClassDescriptor) {
                    val subtype = current.defaultType()
                    if (subtype == null) {
                        throw IllegalArgumentException(
                            String.format(
                                "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                                "subtype", "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckingProcedure",
                                "findCorrespondingSupertype"
                            )
                        )
                    }
                    // Breadth-first search through the supertypes of the subtype for one with the wanted constructor
                    val queue = ArrayDeque<TypeQueueNode>()
                    var corresponding: UnwrappedType? = null
                    // Each search starts from the superclass's own default type with no parent, so
                    // a direct match needs no substitution.
                    queue.add(TypeQueueNode(subtype, null))
                    // The target constructor is read once per superclass, outside the loop, since
                    // the target type never changes.
                    val supertypeConstructor = superType.getConstructor()
                    // This breadth-first search finds the supertype with the wanted constructor by
                    // a shortest path of supertype edges. Each node keeps its parent, so that path
                    // can be replayed.
                    while (!queue.isEmpty()) {
                        // poll takes the oldest queued node, which makes the search breadth-first.
                        val node = queue.poll()
                        var type: KotlinType = node.type
                        val constructor = type.getConstructor()
                        if (constructor == null) {
                            TypeHelpers.reportNull(3)
                            throw NullPointerException()
                        }
                        if (supertypeConstructor == null) {
                            TypeHelpers.reportNull(4)
                            throw NullPointerException()
                        }
                        // A node that does not match queues all its immediate supertypes with
                        // itself as their parent, and the search moves on to the next queued node.
                        if (constructor != supertypeConstructor) {
                            for (immediateSupertype in constructor.getSupertypes()) {
                                queue.add(TypeQueueNode(immediateSupertype, node))
                            }
                            continue
                        }
                        // Substitute the found type back through the path of subtypes that led to it
                        var nullable = type.isMarkedNullable()
                        // parent is the match's direct subtype on the path, or null when the match
                        // is the starting type itself.
                        var parent = node.parent
                        // The found type is substituted outward through each subtype on the path,
                        // so its arguments end up expressed in terms of the starting class.
                        while (parent != null) {
                            val parentType = parent.type
                            val factory = TypeConstructorSubstitution.factory
                            // When a projection is not invariant, the substitution captures it,
                            // and the upper approximation is used so that no captured type leaks
                            // out.
                            type = if (parentType.getArguments().any { it.getProjectionKind() != Variance.INVARIANT }) {
                                CapturedTypes.approximate(
                                    TypeSubstitutor.create(
                                        TypeHelpers.wrapWithCapturing(
                                            factory.create(parentType.getConstructor(), parentType.getArguments())
                                        )
                                    ).substitute(type, Variance.INVARIANT)
                                ).upper as KotlinType
                            } else {
                                // Invariant arguments are substituted directly, with no capture or
                                // approximation step.
                                TypeSubstitutor.create(factory.create(parentType.getConstructor(), parentType.getArguments()))
                                    .substitute(type, Variance.INVARIANT)
                            }
                            // The result is nullable if any type on the path is marked nullable.
                            nullable = nullable || parentType.isMarkedNullable()
                            parent = parent.parent
                        }
                        // After substitution the constructor must still be the target's; otherwise
                        // the check below throws AssertionError.
                        val substitutedConstructor = type.getConstructor()
                        if (substitutedConstructor == null) {
                            TypeHelpers.reportNull(3)
                            throw NullPointerException()
                        }
                        if (substitutedConstructor != supertypeConstructor) {
                            throw AssertionError(
                                "Type constructors should be equals!\nsubstitutedSuperType: " +
                                        TypeDebug.render(substitutedConstructor) + ", \n\nsupertype: " +
                                        TypeDebug.render(supertypeConstructor) + " \n" +
                                        (substitutedConstructor == supertypeConstructor)
                            )
                        }
                        // The match takes the nullability gathered along the path, and the break
                        // stops the search at this first match.
                        corresponding = TypeUtils.makeNullableAsSpecified(type, nullable)
                        break
                    }
                    if (corresponding != null) {
                        // The first superclass that reaches the constructor decides the answer. If
                        // it is a built-in, the result is false and no further superclasses are
                        // checked.
                        return !BuiltIns.isBuiltIn(current)
                    }
                }
                // A superclass whose supertypes never reach the target sends the walk one level
                // up.
                current = SuperTypes.getSuperClass(current)
            }
            return false
        }

        /** Returns true if [c] is a whitespace or a space character. */
        @JvmStatic
        fun isWhitespace(c: Char): Boolean = Character.isWhitespace(c) || Character.isSpaceChar(c)

        /**
         * Calculates the log base 2 of the given integer using the specified rounding mode.
         *
         * @param x The input integer.
         * @param mode The rounding mode to use for rounding the result.
         * @return The log base 2 of x, rounded according to the specified rounding mode.
         * @throws IllegalArgumentException If x is not positive.
         * @throws ArithmeticException If mode is UNNECESSARY and x is not a power of two.
         */
        @JvmStatic
        fun log2Rounded(x: Int, mode: RoundingMode): Int {
            // Zero and negative input is rejected before the mode is read, so numberOfLeadingZeros
            // below always sees a positive value.
            require(x > 0) { "x ($x) must be > 0" }
            // UP, CEILING and the three HALF modes return inside the when, while the other modes
            // reach the floor result at the end.
            when (mode) {
                // After the power-of-two check, UNNECESSARY uses the floor result at the end: x =
                // 8 gives 3, and x = 6 throws.
                RoundingMode.UNNECESSARY -> {
                    // x > 0 already holds here. (x - 1) and x is zero only for a power of two.
                    if (!(x > 0 && (x - 1 and x) == 0)) {
                        throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    }
                }
                // DOWN and FLOOR fall through to the floor result at the end, so x = 5 gives 2.
                RoundingMode.DOWN, RoundingMode.FLOOR -> {}
                // This is the bit length of x - 1. For example, x = 5 gives 32 -
                // numberOfLeadingZeros(4) = 32 - 29 = 3, and x = 1 gives 32 - 32 = 0.
                RoundingMode.UP, RoundingMode.CEILING -> return java.lang.Integer.SIZE - Integer.numberOfLeadingZeros(x - 1)
                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                    // This rounds up when x lies above 2^(floor + 0.5). Because sqrt(2) is
                    // irrational, no x lies exactly on it, so the three HALF modes always agree.
                    val leadingZeros: Int = Integer.numberOfLeadingZeros(x)
                    // -1257966797 is floor(sqrt(2) * 2^31) read as an unsigned Int
                    val cmp = (-1257966797 ushr leadingZeros) - x
                    // logFloor is the index of x's highest set bit, for example 2 for x = 6 and 0
                    // for x = 1.
                    val logFloor: Int = (java.lang.Integer.SIZE - 1) - leadingZeros
                    // A negative cmp means x is above the threshold, and the shift turns its sign
                    // bit into +1. For example, x = 6 gives a threshold of 5, so cmp = -1 and the
                    // result is 2 + 1 = 3. For x = 5, cmp = 0 and the result stays 2.
                    return logFloor + (cmp ushr (java.lang.Integer.SIZE - 1))
                }
            }
            // The floor is 31 minus the number of leading zeros. For example, x = 1 has 31 and
            // gives 0, and x = 8 has 28 and gives 3.
            return (java.lang.Integer.SIZE - 1) - Integer.numberOfLeadingZeros(x)
        }

        /**
         * Returns the corresponding level value from ProtoLevel.
         *
         * @param protoLevel The level from which to get the value.
         *
         * @return An Int value that corresponds to the given level.
         */
        @JvmStatic
        fun getLevelValue(protoLevel: ProtoLevel?): Int {
            // The four listed levels map to 1 through 4; null and every other level give 1, the
            // same as LOG_APPEND.
            return when (protoLevel) {
                ProtoLevel.LOG_APPEND -> 1
                ProtoLevel.LOG_DISPATCH -> 2
                ProtoLevel.LOG_REFRESH -> 3
                ProtoLevel.LOG_PAUSE -> 4
                else -> 1
            }
        }

        /**
         * Wraps a [Supplier] object if the given [supplier] is not already an
         * instance of [ValueSupplier] or [SerializableSupplier].
         * If [supplier] is a [Serializable], a new [SerializableSupplier] object is returned wrapping it.
         * Otherwise, including for null, a new [ValueSupplier] object is returned holding it.
         *
         * @param supplier A [Supplier] object that is to be wrapped.
         *
         * @return The same [Supplier] object that was passed in if it is already an instance of [ValueSupplier] or
         * [SerializableSupplier]. Otherwise, a new [ValueSupplier] or [SerializableSupplier] is returned.
         */
        @JvmStatic
        fun wrapSerializable(supplier: Supplier?): Supplier? {
            // The wrapper checks come first, so a ValueSupplier or SerializableSupplier that is
            // also Serializable is returned as is and never wrapped twice.
            return when {
                supplier is ValueSupplier || supplier is SerializableSupplier -> supplier
                supplier is Serializable -> SerializableSupplier(supplier)
                else -> ValueSupplier().apply { value = supplier }
            }
        }


        /** Returns the name as is if it is a plain identifier and no keyword, otherwise wrapped in backticks. */
        @JvmStatic
        fun Name.escapeIdentifier(): String {
            val asString = asString()
            // All four tests must pass for the bare form. A hard keyword fails the first test,
            // "my-name" the second, an empty name the third and "1a" the fourth. isNotEmpty is
            // tested before codePointAt(0), which would throw on an empty string.
            if (asString !in Keywords.HARD_KEYWORDS
                && asString.all { Character.isLetterOrDigit(it) || it == '_' }
                && asString.isNotEmpty()
                && Character.isJavaIdentifierStart(asString.codePointAt(0))
            ) {
                return this.asString()
            }
            // An empty name comes back as two backticks with nothing between them.
            return "`" + this.asString() + "`"
        }

        /**
         * Joins [names] with dots, escaping each one with [escapeIdentifier].
         *
         * @param names the names to be processed
         */
        @JvmStatic
        fun joinNames(names: List<Name>) = buildString {
            for (name in names) {
                // isNotEmpty tests the builder, not the name. This works because escapeIdentifier
                // never returns an empty string, so a dot goes before every name but the first. An
                // empty list gives "".
                if (isNotEmpty()) append(".")
                // For names a, b and c, the builder holds a, then a.b, then a.b.c.
                append(name.escapeIdentifier())
            }
        }

        /**
         * Renders the two bounds of a flexible type in short form when both start with their prefixes and the rest
         * is equal or differs only in nullability; returns null otherwise.
         */
        @JvmStatic
        fun renderFlexibleType(
            lowerRendered: String,
            lowerPrefix: String,
            upperRendered: String,
            upperPrefix: String,
            foldedPrefix: String,
        ): String? =
            if (
                lowerRendered.startsWith(lowerPrefix)
                && upperRendered.startsWith(upperPrefix)
            ) {
                // Each prefix is cut off by its length alone, which holds because startsWith was
                // checked above.
                val inner = lowerRendered.substring(lowerPrefix.length)
                val innerUpper = upperRendered.substring(upperPrefix.length)
                // For example, lower "MutableList<X>" with prefix "Mutable", upper "List<X>" with
                // prefix "" and folded prefix "(Mutable)" give "(Mutable)List<X>". A "!" is
                // appended when the two differ only by nullability.
                val result = foldedPrefix + inner
                // Equal remainders give the folded form with no marker; any other difference gives
                // null.
                if (inner == innerUpper)
                    result
                else if (isNullableVariantOf(inner, innerUpper)) {
                    "$result!"
                } else null
            } else null

        /**
         * Sets the elevation for the given [view] based on the elevation configuration of the specified [holder].
         * If the elevation configuration is enabled, the elevation is computed as the sum of the elevations of the
         * view's ancestors that are instances of [View].
         * If the holder's state doesn't match the computed elevation value,
         * the elevation will be updated, and the holder will be refreshed.
         *
         * @param view The [View] to update the elevation for.
         * @param holder The [WriterHolder] to use for updating the elevation.
         */
        @JvmStatic
        fun updateElevation(view: View, holder: WriterHolder) {
            // With no config, or a disabled one, the function returns without touching the state,
            // so the state keeps its last elevation.
            val elevationConfig = holder.state.elevationConfig
            if (elevationConfig?.enabled == true) {
                var sumElevation = 0F
                // The climb starts at the parent, so the view's own elevation is not counted. For
                // example, two ancestors at 4 and 2 give 6.
                var parentView: ViewParent? = view.parent
                // The climb stops at the first parent that is not a View, such as the root of the
                // hierarchy, so only View ancestors are summed.
                while (parentView is View) {
                    // Each ancestor adds its current elevation, so a change to any of them shows
                    // up on the next call.
                    sumElevation += ViewCompat.getElevation(parentView)
                    parentView = parentView.parent
                }

                val state = holder.state
                // The holder is refreshed only when the sum changes, which avoids a refresh on
                // every call. The float comparison is exact.
                if (state.elevation != sumElevation) {
                    state.elevation = sumElevation
                    // refresh() runs after the new sum is stored, so it sees the updated
                    // elevation.
                    holder.refresh()
                }
            }
        }
}
