/*
 * Gson type token describing a nullable list of nullable strings.
 */
package com.galrarel.aqzmsk.feedback

import com.google.gson.reflect.TypeToken

class FileListTypeToken : TypeToken<List<String?>?>()
