package com.raltafen.map.info.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the API of the map-info service: the domains asked for.
 */
@Data
public class QueryDomainParam implements Serializable {
    private List<Long> domainIds;
}
