package com.veltavo.models.interfaces.api;

import com.veltavo.models.enums.TypeEnum;

/**
 * A piece of media content of the API, told apart by its kind.
 */
public interface IMediaContent {
    TypeEnum getTypeEnum();
}
