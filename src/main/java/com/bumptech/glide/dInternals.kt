// Members that stood in com.bumptech.glide.d beside the app helpers: library internals (ASN.1,
// kotlin-reflect, Play services, jose4j) that no job calls. This file stays out of the build (README).
package com.bumptech.glide

import android.content.Context
import android.os.Looper
import anchors.AnchorCheck
import annotations.AnnotationList
import appregistry.AppComponents
import arrays.ArrayUtil
import asn1.ApplicationSpecific
import asn1.Asn1Boolean
import asn1.Asn1Encodable
import asn1.Asn1Enumerated
import asn1.Asn1External
import asn1.Asn1Integer
import asn1.Asn1Null
import asn1.Asn1ObjectIdentifier
import asn1.Asn1OctetString
import asn1.Asn1Primitive
import asn1.Asn1Sequence
import asn1.Asn1Set
import asn1.Asn1TaggedObject
import asn1.BerApplicationSpecific
import asn1.BerOctetString
import asn1.BerSequence
import asn1.BerSet
import asn1.BerTaggedObject
import asn1.BmpString
import asn1.DerApplicationSpecific
import asn1.DerSequence
import asn1.DerSet
import asn1.GeneralizedTime
import asn1.GraphicString
import asn1.Ia5String
import asn1.PrintableString
import asn1.T61String
import asn1.Utf8String
import asn1.UtcTime
import asn1.VideotexString
import asn1.VisibleString
import base64.Base64Codec
import binder.BinderConverter
import builders.SetBuilder
import builtins.KnownClassIds
import com.google.android.gms.ads.internal.util.client.zzp
import com.google.android.gms.common.api.internal.p_2
import com.google.android.gms.common.api.internal.t_2
import com.google.android.gms.common.internal.Preconditions
import com.google.p001c.p008b.C3363b
import com.bravovik.remoteforandroidtv.startup.remotes.RemotePropsHolder
import configloader.ConfigLoader
import crashreport.CrashReporter
import descriptorimpl.PackageViewImpl
import descriptors.ClassDescriptor
import descriptors.ClassifierDescriptor
import descriptors.DeclarationDescriptor
import descriptors.Member
import descriptors.ModuleDescriptor
import app.valmero.OuterClassIdFunction
import descriptors.ZeroIndexFunction
import descriptorutil.ClassIdUtil
import dynamite.ModuleLoader
import encoders.HexCodec
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.util.ArrayList
import java.util.HashMap
import java.util.zip.GZIPInputStream
import javaresolve.ResolverComponents
import javaresolve.TypeParameterResolver
import javamodel.TypeParameterOwner
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.xml.parsers.DocumentBuilderFactory
import json.JsonParser
import jsonmap.JsonMaps
import jwk.EcWebKey
import jwk.OctetWebKey
import jwk.OkpWebKey
import jwk.RsaWebKey
import jwk.WebKey
import keymaps.KeyMaps
import lambdas.IndexedLambda
import lazyinit.LazyFactory
import lazyvalue.LazyMode
import listutil.ByteListUtils
import lookup.LookupLocation
import names.ClassId
import names.Name
import notfound.NotFoundClasses
import org.jose4j.lang.JoseException
import org.w3c.dom.Document
import org.w3c.dom.Element
import remoteconfig.RemoteConfig
import remotes.RemoteItem
import remotes.RemoteLayout
import resolution.DescriptorChecks
import resolution.ResolutionAnchor
import resolver.StringResolver
import resolvecontext.ResolverContext
import scopes.DescriptorKindFilter
import scopes.NameFilters
import scopes.ResolutionScope
import settings.ConfigHolder
import stdlib.SequenceUtil
import stdlib.StreamUtil
import strings.StringUtil
import text.StringUtils

/**
 * The abstract class adds only three Member hooks for subclasses; every helper below sits in the
 * companion and is exposed as a static method through JvmStatic.
 */
abstract class dInternals {

    companion object {

        // Maps a zero-based ordinal to one of the values 1..3, falling back to 1.
        @JvmStatic
        fun A(value: Int): Int {
            // Ordinal 0 gives 1, 1 gives 2, 2 gives 3; negative or larger inputs fall through to
            // 1.
            val values = intArrayOf(1, 2, 3)
            // The table is scanned in order and the first value whose ordinal, value minus one,
            // equals the input is returned, so input 2 matches candidate 3 on the third pass.
            for (i in 0 until 3) {
                val candidate = values[i]
                val ordinal = candidate - 1
                if (candidate == 0) {
                    throw NullPointerException()
                }
                if (ordinal == value) {
                    return candidate
                }
            }
            return 1
        }

        @JvmStatic
        @Throws(zzp::class)
        fun B(context: Context, name: String, converter: BinderConverter): Any? {
            // Any failure, including one from the converter, reaches the caller as zzp.
            try {
                // C is called anew on each call, and the object instantiated under name goes to
                // converter.zza, whose result is returned unchanged.
                return converter.zza(C(context).instantiate(name))
            } catch (ex: Exception) {
                throw zzp(ex)
            }
        }

        @JvmStatic
        @Throws(zzp::class)
        fun C(context: Context): ModuleLoader {
            // Loader errors are wrapped so callers only have to handle zzp.
            try {
                // Every call asks ModuleLoader.load again under DEFAULT_POLICY; this helper keeps
                // no reference to the result.
                return ModuleLoader.load(
                    context,
                    ModuleLoader.DEFAULT_POLICY,
                    "com.google.android.gms.ads.dynamite"
                )
            } catch (ex: Exception) {
                throw zzp(ex)
            }
        }

        /**
         * Recursive dump of an ASN.1 tree; each nesting level adds four spaces to the prefix.
         */
        @JvmStatic
        fun a(prefix: String, obj: Asn1Primitive, buffer: StringBuffer) {
            val NL = StringUtil.LINE_SEPARATOR
            // Types are tested in the order written and the first match wins, so each element
            // produces output from exactly one branch.
            if (obj is Asn1Sequence) {
                val e = obj.getObjects()
                // Children get four more spaces than their parent: a DER sequence holding Integer
                // 5 and an ASN.1 NULL, dumped with an empty prefix, gives the line DER Sequence,
                // then Integer(5) and NULL, each indented by four spaces.
                val pfx = "$prefix    "
                buffer.append(prefix)
                // The more specific sequence kinds are tested before the generic label.
                if (obj is BerSequence) {
                    buffer.append("BER Sequence")
                } else if (obj is DerSequence) {
                    buffer.append("DER Sequence")
                } else {
                    buffer.append("Sequence")
                }
                buffer.append(NL)
                // Elements print in the order the enumeration yields them, each as its own line or
                // subtree.
                while (e.hasMoreElements()) {
                    val o = e.nextElement()
                    // Both a missing element and the ASN.1 NULL singleton print as "NULL" instead
                    // of recursing.
                    if (o != null && o != Asn1Null.INSTANCE) {
                        if (o is Asn1Primitive) {
                            a(pfx, o, buffer)
                        } else {
                            // Encodables that are not primitives are converted with
                            // toAsn1Primitive first, since the recursion only takes Asn1Primitive.
                            a(pfx, (o as Asn1Encodable).toAsn1Primitive(), buffer)
                        }
                    } else {
                        buffer.append(pfx)
                        buffer.append("NULL")
                        buffer.append(NL)
                    }
                }
            } else if (obj is Asn1TaggedObject) {
                val pfx = "$prefix    "
                buffer.append(prefix)
                if (obj is BerTaggedObject) {
                    buffer.append("BER Tagged [")
                } else {
                    buffer.append("Tagged [")
                }
                // The tag number prints in decimal, so an implicit tag 0 gives the line Tagged [0]
                // IMPLICIT, with the marker's trailing space before the line break.
                buffer.append(Integer.toString(obj.tagNumber))
                buffer.append(']')
                // Explicit tagging is the unmarked case; only implicit tags get a marker.
                if (!obj.explicit) buffer.append(" IMPLICIT ")
                buffer.append(NL)
                // The inner object is the tagged element's only child and is printed one level
                // deeper.
                a(pfx, obj.getObject(), buffer)
            } else if (obj is Asn1Set) {
                // Sets are walked through items.elements(), while sequences use getObjects(); both
                // print their children four spaces deeper.
                val e = obj.items.elements()
                val pfx = "$prefix    "
                buffer.append(prefix)
                if (obj is BerSet) {
                    buffer.append("BER Set")
                } else if (obj is DerSet) {
                    buffer.append("DER Set")
                } else {
                    buffer.append("Set")
                }
                buffer.append(NL)
                while (e.hasMoreElements()) {
                    val o = e.nextElement()
                    // Unlike sequences, only a missing element prints "NULL" here; an ASN.1 NULL
                    // goes through the primitive branch.
                    if (o == null) {
                        buffer.append(pfx)
                        buffer.append("NULL")
                        buffer.append(NL)
                    } else if (o is Asn1Primitive) {
                        a(pfx, o, buffer)
                    } else {
                        a(pfx, (o as Asn1Encodable).toAsn1Primitive(), buffer)
                    }
                }
            } else if (obj is Asn1OctetString) {
                // Only the octet count is printed, never the content.
                if (obj is BerOctetString) {
                    // For example, a BER octet string of 16 bytes prints BER Constructed Octet
                    // String[16] followed by a space.
                    buffer.append(prefix + "BER Constructed Octet String[" + obj.getOctets().size + "] ")
                } else {
                    buffer.append(prefix + "DER Octet String[" + obj.getOctets().size + "] ")
                }
                buffer.append(NL)
            } else if (obj is Asn1ObjectIdentifier) {
                buffer.append(prefix + "ObjectIdentifier(" + obj.identifier + ")" + NL)
            } else if (obj is Asn1Boolean) {
                buffer.append(prefix + "Boolean(" + obj.isTrue() + ")" + NL)
            } else if (obj is Asn1Integer) {
                buffer.append(prefix + "Integer(" + obj.getValue() + ")" + NL)
            } else if (obj is C3363b) {
                val bt = obj
                // The bit string line shows the size of the array from f6156a, followed by the
                // value of b_2.
                buffer.append(prefix + "DER Bit String[" + bt.f6156a().size + ", " + bt.b_2 + "] ")
                buffer.append(NL)
            } else if (obj is Ia5String) {
                buffer.append(prefix + "IA5String(" + StringUtil.fromByteArray(obj.contents) + ") " + NL)
            } else if (obj is Utf8String) {
                buffer.append(prefix + "UTF8String(" + obj.getString() + ") " + NL)
            } else if (obj is PrintableString) {
                buffer.append(prefix + "PrintableString(" + StringUtil.fromByteArray(obj.contents) + ") " + NL)
            } else if (obj is VisibleString) {
                buffer.append(prefix + "VisibleString(" + StringUtil.fromByteArray(obj.contents) + ") " + NL)
            } else if (obj is BmpString) {
                buffer.append(prefix + "BMPString(" + obj.getString() + ") " + NL)
            } else if (obj is T61String) {
                buffer.append(prefix + "T61String(" + StringUtil.fromByteArray(obj.contents) + ") " + NL)
            } else if (obj is GraphicString) {
                buffer.append(prefix + "GraphicString(" + StringUtil.fromByteArray(obj.contents) + ") " + NL)
            } else if (obj is VideotexString) {
                buffer.append(prefix + "VideotexString(" + StringUtil.fromByteArray(obj.contents) + ") " + NL)
            } else if (obj is UtcTime) {
                // Both time kinds print what getTime returns, with no reformatting here.
                buffer.append(prefix + "UTCTime(" + obj.getTime() + ") " + NL)
            } else if (obj is GeneralizedTime) {
                buffer.append(prefix + "GeneralizedTime(" + obj.getTime() + ") " + NL)
            } else if (obj is BerApplicationSpecific) {
                // v builds the whole text for application-specific elements; this branch passes
                // the label BER and the DER branch an empty label, so a DER line starts with a
                // space after the prefix.
                buffer.append(v("BER", prefix, obj, NL))
            } else if (obj is DerApplicationSpecific) {
                buffer.append(v("", prefix, obj, NL))
            } else if (obj is Asn1Enumerated) {
                // For example, content bytes FF give DER Enumerated(-1), while 00 FF give DER
                // Enumerated(255).
                val oct = obj
                // The enumerated value is rebuilt from its content bytes as a signed
                // two's-complement BigInteger.
                buffer.append(prefix + "DER Enumerated(" + BigInteger(oct.contents) + ")" + NL)
            } else if (obj is Asn1External) {
                val ext = obj
                // An External prints a header line, then its parts one level deeper in a fixed
                // order: references, data value descriptor, encoding and content.
                buffer.append(prefix + "External " + NL)
                val pfx = "$prefix    "
                // Both references are optional, and each one is printed only if present.
                if (ext.directReference != null) {
                    buffer.append(pfx + "Direct Reference: " + ext.directReference.identifier + NL)
                }
                if (ext.indirectReference != null) {
                    // The indirect reference is printed through its toString, not as a nested
                    // dump.
                    buffer.append(pfx + "Indirect Reference: " + ext.indirectReference.toString() + NL)
                }
                val descriptor = ext.dataValueDescriptor
                // When present, the descriptor is dumped as a nested subtree rather than on one
                // line.
                if (descriptor != null) {
                    a(pfx, descriptor, buffer)
                }
                // Encoding and content have no null check and are printed for every External.
                buffer.append(pfx + "Encoding: " + ext.encoding + NL)
                a(pfx, ext.externalContent, buffer)
            } else {
                // Any type not matched above falls back to its own toString.
                buffer.append(prefix + obj.toString() + NL)
            }
        }

        /**
         * For example, a builder whose backing is empty after build gives SetBuilder.EMPTY, so the
         * caller receives the shared value instead of its own builder.
         */
        @JvmStatic
        fun c(builder: SetBuilder): SetBuilder {
            // The backing store must be built before its size is read.
            val backing = builder.backing
            backing.build()
            // An empty result is swapped for the shared EMPTY instance; otherwise the same builder
            // is returned.
            return if (backing.size <= 0) SetBuilder.EMPTY else builder
        }

        // The mask carries the default-argument flags; bit 2 drops the type parameter owner.
        @JvmStatic
        fun d(
            context: ResolverContext,
            containingDeclaration: DeclarationDescriptor,
            typeParameterOwner: TypeParameterOwner?,
            mask: Int
        ): ResolverContext {
            var owner = typeParameterOwner
            // For example, mask 2 or 3 clears the owner even when one was passed, which sends the
            // code down the reuse branch below.
            if ((mask and 2) != 0) {
                owner = null
            }
            // The defaults are handed to LazyFactory rather than computed here; the lambda
            // captures the old context and the new containing declaration.
            val defaults = LazyFactory.create(LazyMode.NONE, IndexedLambda(19, context, containingDeclaration))
            // With an owner, a new resolver is layered over it; without one, the context's
            // existing resolver is reused.
            val resolver: TypeParameterResolver = if (owner != null) t_2(
                context,
                containingDeclaration,
                owner,
                0
            ) else context.typeResolver as TypeParameterResolver
            // Only the components come unchanged from context; the resolver may be new, and the
            // defaults object always is.
            return ResolverContext(context.components as ResolverComponents, resolver, defaults)
        }

        @JvmStatic
        fun f(context: ResolverContext, additionalAnnotations: AnnotationList): ResolverContext {
            // No annotations to add means the same context instance is returned, not a copy.
            if (additionalAnnotations.isEmpty()) return context
            // As in d, the lambda captures the old context, here together with the annotations to
            // add.
            val defaults = LazyFactory.create(LazyMode.NONE, IndexedLambda(20, context, additionalAnnotations))
            val components = context.components as ResolverComponents
            val resolver = context.typeResolver as TypeParameterResolver
            // Components and resolver are shared; only the lazily computed defaults differ.
            return ResolverContext(components, resolver, defaults)
        }

        @JvmStatic
        fun g(looper: Looper, o: Any, name: String): p_2 {
            // The listener is checked first, so a null listener is reported before a null looper.
            Preconditions.checkNotNull(o, "Listener must not be null")
            Preconditions.checkNotNull(looper, "Looper must not be null")
            Preconditions.checkNotNull(name, "Listener type must not be null")
            // The p_2 is constructed only after all three checks pass.
            return p_2(looper, o, name)
        }

        @JvmStatic
        fun h(obj: Asn1Primitive): String {
            // Each call fills a fresh buffer, so the results of separate calls share nothing.
            val buffer = StringBuffer()
            if (obj is Asn1Primitive) {
                // Prints from the root with an empty prefix, so top-level lines start unindented.
                a("", obj, buffer)
            } else {
                if (obj !is Asn1Encodable) {
                    return "unknown object type $obj"
                }
                a("", obj.toAsn1Primitive(), buffer)
            }
            return buffer.toString()
        }

        @JvmStatic
        fun i(module: ModuleDescriptor, classId: ClassId): ClassDescriptor? {
            // j does the whole lookup; this method only narrows its result to classes.
            val classifier = j(module, classId)
            // Classifiers that are not ClassDescriptor give null here.
            if (classifier is ClassDescriptor) return classifier
            return null
        }

        // Looks up the outermost class in the package scope, then walks the nested class names.
        @JvmStatic
        fun j(module: ModuleDescriptor, classId: ClassId): ClassifierDescriptor? {
            // The module must pass the anchor check before any package lookup.
            AnchorCheck.check(module.getCapability(ResolutionAnchor.CAPABILITY))
            // For example, a class id whose relative name is Outer.Inner is looked up as Outer in
            // the package's member scope, then as Inner in Outer's inner classes scope.
            val packageFqName = classId.getPackageFqName()
            val packageView = module.getPackage(packageFqName)
            // The relative class name is split into path segments; the first names the outermost
            // class, and each later one names a class nested in the previous one.
            val segments = classId.getRelativeClassName().path.pathSegments()
            // getPackage must return a PackageViewImpl here, because the as-cast throws
            // ClassCastException for any other view.
            val scope = (packageView as PackageViewImpl).memberScope
            // A miss on the first segment returns null before any nested lookup.
            var classifier: ClassifierDescriptor? = scope
                .getContributedClassifier(ByteListUtils.first(segments) as Name, LookupLocation.FROM_DESERIALIZATION)
                ?: return null
            // Every name after the first must resolve to a nested ClassDescriptor; any miss yields
            // null.
            for (name in segments.subList(1, segments.size) as List<Name>) {
                if (classifier !is ClassDescriptor) return null
                classifier = classifier
                    .getInnerClassesScope()
                    .getContributedClassifier(name, LookupLocation.FROM_DESERIALIZATION) as? ClassDescriptor
                    ?: return null
            }
            // For a single-segment name the result can be any classifier kind, not just a class.
            return classifier
        }

        @JvmStatic
        fun k(module: ModuleDescriptor, classId: ClassId, notFoundClasses: NotFoundClasses): ClassDescriptor {
            // Never returns null: a class that cannot be found is replaced by one from
            // notFoundClasses.
            val found = i(module, classId)
            // notFoundClasses is consulted only when the lookup misses.
            if (found != null) return found
            // The sequence is seeded with classId itself, and each element is mapped before the
            // list is built.
            return notFoundClasses.getOrCreateClass(
                classId,
                SequenceUtil.toList(
                    SequenceUtil.map(
                        SequenceUtil.generate(OuterClassIdFunction.INSTANCE, classId),
                        ZeroIndexFunction.INSTANCE
                    )
                )
            )
        }

        // Bit 1 of the mask selects the default kind filter.
        @JvmStatic
        fun l(scope: ResolutionScope, kindFilter: DescriptorKindFilter?, mask: Int): Collection<*> {
            // With bit 1 clear, kindFilter passes through as given, null included; mask 1 ignores
            // the argument and uses ALL.
            val filter = if ((mask and 1) != 0) DescriptorKindFilter.ALL else kindFilter
            // Names are never filtered; only the kind filter varies.
            return scope.getContributedDescriptors(filter, NameFilters.ALL_NAMES)
        }

        // Last element of the arithmetic progression from start to end with the given step.
        @JvmStatic
        fun n(start: Int, end: Int, step: Int): Int {
            // For example, start 0, end 10, step 3 gives 9 (0, 3, 6, 9), and start 1, end 10, step
            // 3 gives 10.
            if (step > 0) {
                // Only a strictly increasing range is adjusted; when start equals end, the code
                // falls through and returns end.
                if (start < end) {
                    // The remainders are shifted into 0 until step, so negative bounds still line
                    // up, e.g. -1 mod 3 becomes 2.
                    val r1 = (end % step).let { it + if (it < 0) step else 0 }
                    val r2 = (start % step).let { it + if (it < 0) step else 0 }
                    // The difference of the remainders is how far end overshoots the last
                    // reachable element: for start 0, end 10, step 3 the remainders are 1 and 0,
                    // so the result is 10 - 1 = 9.
                    return ((r1 - r2) % step).let { return end - (it + if (it < 0) step else 0) }
                }
            } else if (step < 0) {
                // For example, start 10, end 0, step -3 gives 1 (10, 7, 4, 1).
                if (start > end) {
                    // The descending case mirrors this with -step as the modulus and adds the gap
                    // to end: for start 10, end 0, step -3 the remainders are 1 and 0, giving 0 +
                    // 1 = 1.
                    val r1 = (start % -step).let { it + if (it < 0) -step else 0 }
                    val r2 = (end % -step).let { it + if (it < 0) -step else 0 }
                    return ((r1 - r2) % -step).let { return end + (it + if (it < 0) -step else 0) }
                }
            } else {
                // A zero step is rejected before the modulo arithmetic, which would otherwise
                // divide by zero.
                throw IllegalArgumentException("Step is zero.")
            }
            // An empty range returns end unchanged.
            return end
        }



        /**
         * Folds the high and low 32 bits together: 0x100000001 gives 1 xor 1 = 0.
         */
        @JvmStatic
        fun r(l1: Long): Int = (l1 xor (l1 ushr 32)).toInt()


        /**
         * A class in the known set that fails isEligible still gives false, because its name is
         * checked only inside the eligibility branch.
         */
        @JvmStatic
        fun t(classDescriptor: ClassDescriptor): Boolean {
            // Both conditions must hold: the descriptor must be eligible and its fully qualified
            // name must be in the known set.
            if (DescriptorChecks.isEligible(classDescriptor)) {
                val knownNames = KnownClassIds.FQ_NAMES
                val classId = ClassIdUtil.getClassId(classDescriptor)
                // When getClassId gives null, the known-name set is searched for null.
                if (ByteListUtils.contains(knownNames, classId?.asSingleFqName())) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        @Throws(JoseException::class)
        fun u(): WebKey {
            val jwkJson = "{\"kty\":\"RSA\",\"n\":\"sXchDaQebHnPiGvyDOAT4saGEUetSyo9MKLOoWFsueri23bOdgWp4Dy1WlUzewbgBHod5pcM9H95GQRV3JDXboIRROSBigeC5yjU1hGzHHyXss8UDprecbAYxknTcQkhslANGRUZmdTOQ5qTRsLAt6BTYuyvVRdhS8exSZEy_c4gs_7svlJJQ4H9_NxsiIoLwAEk7-Q3UXERGYw_75IDrGA84-lA_-Ct4eTlXHBIY2EaV7t7LjJaynVJCpkv4LKjTTAumiGUIuQhrNhZLuF_RJLqHpM2kgWFLU7-VTdL1VbC2tejvcI2BlMkEpk1BzBZI0KQB0GaDWFLN-aEAw3vRw\",\"e\":\"AQAB\"}"
            // The fixed JSON is parsed on every call into the parameter map that the key class
            // constructors read, so each call builds a new key from the same input.
            val params = JsonMaps.parse(jwkJson)
            // The key type picks the concrete key class; the embedded JSON is RSA with only n and
            // e.
            val kty = WebKey.getString("kty", params, true)
            val jwk: WebKey
            // A kty outside the four handled values throws, and the message quotes it, e.g.
            // Unknown key type algorithm: 'XYZ'.
            when (kty) {
                "EC" -> jwk = EcWebKey(params)
                "OKP" -> jwk = OkpWebKey(params)
                "RSA" -> jwk = RsaWebKey(params)
                "oct" -> {
                    val octKey = OctetWebKey(params)
                    // jwk and octKey refer to the same object, so setting key on jwk and octets on
                    // octKey fills in a single key.
                    jwk = octKey
                    // Symmetric material is decoded from "k" and wrapped as an AES key.
                    val octets = Base64Codec(null, -1, true).decode(WebKey.getString("k", params, true))
                    // The decoded bytes are kept on the key object as octets and also become the
                    // AES key material.
                    octKey.octets = octets
                    jwk.key = SecretKeySpec(octets, "AES")
                    // "k" is removed from the parameters once the key is built.
                    jwk.removeParameter("k")
                }
                else -> throw JoseException("Unknown key type algorithm: '$kty'")
            }
            return jwk
        }

        @JvmStatic
        fun v(tag: String, prefix: String, obj: Asn1Primitive, suffix: String): String {
            // ApplicationSpecific.getInstance wraps the element, and both branches read tag and
            // constructed from that wrapper.
            val app = ApplicationSpecific.getInstance(obj)
            val buffer = StringBuffer()
            // constructed decides the layout: a constructed element returns early after its child
            // lines, and only a primitive one reaches the hex branch.
            val constructed = app.constructed
            val tagNo = app.tag
            // Constructed content is printed as child lines one level deeper; primitive content is
            // printed as hex on one line.
            if (constructed) {
                try {
                    val seq = Asn1Sequence.getInstance(app.getObject())
                    // If getObject or getInstance throws an IOException, the header has not yet
                    // been written, so the result holds only the exception text.
                    buffer.append("$prefix$tag ApplicationSpecific[$tagNo]$suffix")
                    val e = seq.getObjects()
                    // Children start four spaces deeper than prefix, the same indent that a() uses
                    // for its own children.
                    while (e.hasMoreElements()) {
                        a("$prefix    ", e.nextElement() as Asn1Primitive, buffer)
                    }
                } catch (ex: IOException) {
                    // A decode error ends up in the text instead of being thrown.
                    buffer.append(ex)
                }
                return buffer.toString()
            }
            // A copy is hex-encoded, so the element's own bytes are never touched.
            val octets = ArrayUtil.copyOf(app.octets)
            // For example, tag BER with tag number 2 gives the prefix, then BER
            // ApplicationSpecific[2] with the hex of the octets in parentheses, then suffix.
            return (
                    prefix +
                    tag +
                    " ApplicationSpecific[" +
                    tagNo +
                    "] (" +
                    StringUtil.fromByteArray(
                        HexCodec.encode(
                            0,
                            octets.size,
                            octets
                        )
                    ) +
                    ")" +
                    suffix
            )
        }

        /**
         * Kotlin's single-element setOf gives a read-only set of size one, and a null argument
         * yields a set holding null.
         */
        @JvmStatic
        fun w(o: Any?): Set<*> = setOf(o)

        /**
         * Only ClassNotFoundException is caught; anything else that Class.forName throws reaches
         * the caller.
         */
        @JvmStatic
        fun y(loader: ClassLoader, fqName: String): Class<*>? = try {
            // Passing false loads the class without running its static initializers.
            Class.forName(fqName, false, loader)
        } catch (classNotFoundException: ClassNotFoundException) {
            // A missing class gives null instead of an exception.
            null
        }

    }

    /**
     * This method is open, so subclasses may replace the forwarding, while every subclass must
     * supply b and e.
     */
    open fun x(member: Member, collection: Collection<*>) {
        // Forwards the collection straight to the member.
        member.setOverridden(collection)
    }

    abstract fun b(member: Member)

    abstract fun e(member1: Member, member2: Member)
}
