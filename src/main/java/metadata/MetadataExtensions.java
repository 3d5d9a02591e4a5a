package metadata;

import a6.b_2;
import a6.c_2;
import a6.d_2;
import a6.g_2;
import a6.l_2;
import a6.n_2;
import a6.q_2;
import a6.s_2;
import a6.u_2;

import h6.i_2;
import h6.y_2;

/**
 * Protobuf extensions that are registered together with {@link #registerAllExtensions}.
 */
public abstract class MetadataExtensions
{
    /**
     * This is an int32 extension whose default is 0; number 151 is also used on n_2.T(), which is
     * a different extended message.
     */
    public static final i_2.f_2 intExtension = i_2.j(
            l_2.F(),
            0,
            null,
            null,
            151,
            y_2.b_2.INT32,
            Integer.class
    );

    /**
     * Number 150 recurs across extensions because each extends a different containing message;
     * numbers need only be unique per extended type.
     */
    public static final i_2.f_2 ratingsExtension = i_2.i(
            c_2.n0(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 classExtension = i_2.i(
            d_2.C(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 constructorExtension = i_2.i(
            a6.i_2.V(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    /**
     * Four extensions here extend the same message n_2.T(), so they need distinct numbers: 150,
     * 152, 153 and 151. A new extension on it must pick an unused one.
     */
    public static final i_2.f_2 functionExtension = i_2.i(
            n_2.T(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 propertyExtension = i_2.i(
            n_2.T(),
            b_2.u(),
            null,
            152,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 typeExtension = i_2.i(
            n_2.T(),
            b_2.u(),
            null,
            153,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 typeAliasExtension = i_2.j(
            n_2.T(),
            b_2.b_3.c_2.G(),
            b_2.b_3.c_2.G(),
            null,
            151,
            y_2.b_2.MESSAGE,
            b_2.b_3.c_2.class
    );

    public static final i_2.f_2 packageExtension = i_2.i(
            g_2.y(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 enumEntryExtension = i_2.i(
            u_2.D(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 argumentExtension = i_2.i(
            q_2.S(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    public static final i_2.f_2 valueParameterExtension = i_2.i(
            s_2.F(),
            b_2.u(),
            null,
            150,
            y_2.b_2.MESSAGE,
            false,
            b_2.class
    );

    /**
     * Every extension declared above must be added here; one left out is not recognized when
     * parsing with this registry.
     */
    public static void registerAllExtensions(h6.g_2 registry)
    {
        registry.a(intExtension);
        registry.a(ratingsExtension);
        registry.a(classExtension);
        registry.a(constructorExtension);
        registry.a(functionExtension);
        registry.a(propertyExtension);
        registry.a(typeExtension);
        registry.a(typeAliasExtension);
        registry.a(packageExtension);
        registry.a(enumEntryExtension);
        registry.a(argumentExtension);
        registry.a(valueParameterExtension);
    }
}
