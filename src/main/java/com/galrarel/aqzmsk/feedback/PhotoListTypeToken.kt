/*
 * Gson type token for decoding a JSON array into FileItem entries.
 */
package com.galrarel.aqzmsk.feedback

import com.google.gson.reflect.TypeToken
import core.data.model.FileItem

class PhotoListTypeToken : TypeToken<List<FileItem?>?>()
