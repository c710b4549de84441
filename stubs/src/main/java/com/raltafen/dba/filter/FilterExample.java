package com.raltafen.dba.filter;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the maker's data-access library: conditions joined by AND, and an order, for a
 * query. Field names are columns; values become SQL parameters.
 */
@Data
public class FilterExample {
    private final List<Criterion> criteria = new ArrayList<>();
    private String orderByClause;

    public Criteria createCriteria() {
        return new Criteria();
    }

    public class Criteria {
        public Criteria andFieldEqualTo(String field, Object value) {
            return add(field + " =", value);
        }

        public Criteria andFieldIn(String field, List<?> values) {
            return add(field + " IN", values);
        }

        public Criteria andFieldLike(String field, String value) {
            return add(field + " LIKE", value);
        }

        private Criteria add(String condition, Object value) {
            criteria.add(new Criterion(condition, value, value instanceof List));
            return this;
        }
    }

    @Data
    @AllArgsConstructor
    public static class Criterion {
        private String condition;
        private Object value;
        private boolean listValue;
    }
}
