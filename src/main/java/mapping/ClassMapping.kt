/*
 * Maps a KClass to its boxed Java class, so primitive types yield their wrapper class while every
 * other class comes back unchanged.
 */
package mapping

import kotlin.reflect.KClass

fun <T : Any> getJavaObjectType(kClass: KClass<T>): Class<T> {
    val javaClassInstance = kClass.java
    return if (javaClassInstance.isPrimitive) {
        // Matches the primitive's Java name; for example, Int::class has name int and returns
        // java.lang.Integer.
        when (javaClassInstance.name) {
            "boolean" -> java.lang.Boolean::class.java as Class<T>
            "byte" -> java.lang.Byte::class.java as Class<T>
            "short" -> java.lang.Short::class.java as Class<T>
            "int" -> java.lang.Integer::class.java as Class<T>
            "long" -> java.lang.Long::class.java as Class<T>
            "char" -> java.lang.Character::class.java as Class<T>
            "float" -> java.lang.Float::class.java as Class<T>
            "double" -> java.lang.Double::class.java as Class<T>
            "void" -> java.lang.Void::class.java as Class<T>
            else -> javaClassInstance
        }
    } else {
        javaClassInstance
    }
}
