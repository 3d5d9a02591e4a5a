/*
 * Declares protobuf extensions that attach annotation lists, an int32 package value and a
 * compile-time constant value to Kotlin metadata messages, and registerAllExtensions adds all
 * twelve of them to a registry. A parser knows these fields as extensions only if the registry
 * passed to it has been filled by registerAllExtensions first. Each extension pairs the default
 * instance of the message it extends with a field number. That number must be unique for each
 * extended message but may repeat across different messages, as 150 does.
 */
package metadata;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

/**
 * Protobuf extensions that are registered together with {@link #registerAllExtensions}.
 */
public abstract class MetadataExtensions
{
    /**
     * This is an int32 extension whose default is 0; number 151 is also used on ProtoBuf.Property.getDefaultInstance(), which is
     * a different extended message.
     */
    public static final GeneratedMessageLite.GeneratedExtension packageFqName = GeneratedMessageLite.newSingularGeneratedExtension(
            ProtoBuf.Package.getDefaultInstance(),
            0,
            null,
            null,
            151,
            WireFormat.FieldType.INT32,
            Integer.class
    );

    /**
     * Repeated MESSAGE extension with no default value, since repeated fields start empty. The
     * false argument is the packed flag, and the null is the enum map, which only enum-typed
     * extensions need. Every annotation extension below uses this same argument shape.
     */
    public static final GeneratedMessageLite.GeneratedExtension classAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.Class.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * Number 150 does not clash with classAnnotation, because this extension is on Constructor
     * messages, not Class messages.
     */
    public static final GeneratedMessageLite.GeneratedExtension constructorAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.Constructor.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * Function messages get their own field 150 for annotations.
     */
    public static final GeneratedMessageLite.GeneratedExtension functionAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.Function.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * Four extensions here extend the same message ProtoBuf.Property.getDefaultInstance(), so they need distinct numbers: 150,
     * 152, 153 and 151. A new extension on it must pick an unused one.
     */
    public static final GeneratedMessageLite.GeneratedExtension propertyAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.Property.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * Getter annotations go in field 152, apart from the property's own at 150, so a reader can
     * tell which part of the property each annotation belongs to.
     */
    public static final GeneratedMessageLite.GeneratedExtension propertyGetterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.Property.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            152,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * Setter annotations take 153, the last of the four numbers used on Property.
     */
    public static final GeneratedMessageLite.GeneratedExtension propertySetterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.Property.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            153,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * Singular message extension. The Value default instance is passed both as the result returned
     * when the field is absent and as the prototype used to parse the field's bytes.
     */
    public static final GeneratedMessageLite.GeneratedExtension compileTimeValue = GeneratedMessageLite.newSingularGeneratedExtension(
            ProtoBuf.Property.getDefaultInstance(),
            ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
            ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
            null,
            151,
            WireFormat.FieldType.MESSAGE,
            ProtoBuf.Annotation.Argument.Value.class
    );

    /**
     * EnumEntry messages reuse 150 for their own annotation list.
     */
    public static final GeneratedMessageLite.GeneratedExtension enumEntryAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.EnumEntry.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * ValueParameter annotations also sit at 150 on their own message type.
     */
    public static final GeneratedMessageLite.GeneratedExtension parameterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.ValueParameter.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * Type messages carry their annotations in field 150 as well.
     */
    public static final GeneratedMessageLite.GeneratedExtension typeAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.Type.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * TypeParameter is the last message type to get an annotation list at 150.
     */
    public static final GeneratedMessageLite.GeneratedExtension typeParameterAnnotation = GeneratedMessageLite.newRepeatedGeneratedExtension(
            ProtoBuf.TypeParameter.getDefaultInstance(),
            ProtoBuf.Annotation.getDefaultInstance(),
            null,
            150,
            WireFormat.FieldType.MESSAGE,
            false,
            ProtoBuf.Annotation.class
    );

    /**
     * The order of the add calls does not matter, because the registry keys each entry by extended
     * message and field number. An extension left out here is not recognised when parsing with
     * this registry.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry)
    {
        registry.add(packageFqName);
        registry.add(classAnnotation);
        registry.add(constructorAnnotation);
        registry.add(functionAnnotation);
        registry.add(propertyAnnotation);
        registry.add(propertyGetterAnnotation);
        registry.add(propertySetterAnnotation);
        registry.add(compileTimeValue);
        registry.add(enumEntryAnnotation);
        registry.add(parameterAnnotation);
        registry.add(typeAnnotation);
        registry.add(typeParameterAnnotation);
    }
}
