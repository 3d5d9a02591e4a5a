/*
 * Instantiates providerClass through its public no-arg constructor after checking that it
 * subclasses serviceType. Any failure, including a failed cast, is wrapped in
 * ServiceConfigurationError.
 */
package util;

import java.util.ServiceConfigurationError;

public abstract class ServiceProviders {
   public static Object newInstance(Class providerClass, Class serviceType) {
      try {
         return providerClass.asSubclass(serviceType).getConstructor().newInstance();
      } catch (Exception e) {
         throw new ServiceConfigurationError("Provider " + providerClass.getName() + " could not be instantiated.", e);
      }
   }
}
