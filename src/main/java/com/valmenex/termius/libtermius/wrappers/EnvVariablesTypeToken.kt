package com.valmenex.termius.libtermius.wrappers

import com.google.gson.reflect.TypeToken

/** The type of a host's environment variables as SshProperties keeps them in JSON: name to value. */
internal class EnvVariablesTypeToken : TypeToken<Map<String, String>>()
