/*
 * Provides guards that throw IllegalArgumentException or NullPointerException with a message built
 * from an object or from a %s template. checkNotNull returns its value, so it can wrap an
 * expression inline.
 */
package util;

public abstract class Preconditions {
   public static void checkArgument(boolean condition, Object message) {
      if (!condition) {
         throw new IllegalArgumentException(String.valueOf(message));
      }
   }

   public static void checkArgument(boolean condition, String template, Object... args) {
      if (!condition) {
         // format only runs when the check fails, so building the message costs nothing on
         // success.
         throw new IllegalArgumentException(format(template, args));
      }
   }

   public static Object checkNotNull(Object value, Object message) {
      if (value == null) {
         throw new NullPointerException(String.valueOf(message));
      } else {
         return value;
      }
   }

   // replaces each %s with the next argument; leftover arguments are appended in brackets
   private static String format(String template, Object... args) {
      // A null args array returns the template as it is, with its placeholders kept.
      if (args == null) {
         return template;
      } else {
         // Reserves about 16 characters for each argument to limit resizing.
         StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
         int start = 0;
         int i;
         int placeholder;
         for(i = 0; i < args.length; ++i) {
            placeholder = template.indexOf("%s", start);
            if (placeholder == -1) {
               break;
            }

            builder.append(template, start, placeholder);
            builder.append(args[i]);
            start = placeholder + 2;
         }

         // For example, template "a %s b" with args 1 and 2 gives "a 1 b [2]": one placeholder is
         // filled, the rest of the template is appended, and the unused argument goes in brackets.
         builder.append(template, start, template.length());
         if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);

            while(i < args.length) {
               builder.append(", ");
               builder.append(args[i++]);
            }

            builder.append(']');
         }

         return builder.toString();
      }
   }
}
