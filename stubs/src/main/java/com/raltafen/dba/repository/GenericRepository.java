package com.raltafen.dba.repository;

import com.raltafen.dba.filter.FilterExample;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * Stand-in for the maker's data-access library: the common queries of a mapper on T. The table is
 * the class name less "PO" in snake case, the columns are the fields in upper snake case, and ID is
 * the key.
 */
public interface GenericRepository<T> {

    @SelectProvider(type = SqlBuilder.class, method = "selectByPrimaryKey")
    T selectByPrimaryKey(Object id);

    @SelectProvider(type = SqlBuilder.class, method = "selectByExample")
    List<T> selectByExample(FilterExample example);

    @InsertProvider(type = SqlBuilder.class, method = "insert")
    int insert(T record);

    @UpdateProvider(type = SqlBuilder.class, method = "updateByPrimaryKeySelective")
    int updateByPrimaryKeySelective(T record);

    /** Writes every field of record, nulls too, into the rows that example matches. */
    @UpdateProvider(type = SqlBuilder.class, method = "updateByExample")
    int updateByExample(@Param("record") T record, @Param("example") FilterExample example);

    @DeleteProvider(type = SqlBuilder.class, method = "deleteByPrimaryKey")
    int deleteByPrimaryKey(Object id);

    @DeleteProvider(type = SqlBuilder.class, method = "deleteByExample")
    int deleteByExample(FilterExample example);

    class SqlBuilder {

        public static String selectByPrimaryKey(Object id, ProviderContext context) {
            return "SELECT * FROM " + table(context) + " WHERE ID = #{id}";
        }

        public static String selectByExample(FilterExample example, ProviderContext context) {
            return "SELECT * FROM " + table(context) + where(example, "");
        }

        public static String insert(Object record, ProviderContext context) {
            StringJoiner columns = new StringJoiner(", ", " (", ")");
            StringJoiner values = new StringJoiner(", ", " VALUES (", ")");
            for (Field field : fields(context)) {
                if (SystemMetaObject.forObject(record).getValue(field.getName()) != null) {
                    columns.add(column(field));
                    values.add("#{" + field.getName() + "}");
                }
            }
            return "INSERT INTO " + table(context) + columns + values;
        }

        public static String updateByPrimaryKeySelective(Object record, ProviderContext context) {
            StringJoiner set = new StringJoiner(", ", " SET ", "");
            for (Field field : fields(context)) {
                if (!"id".equals(field.getName()) && SystemMetaObject.forObject(record).getValue(field.getName()) != null) {
                    set.add(column(field) + " = #{" + field.getName() + "}");
                }
            }
            return "UPDATE " + table(context) + set + " WHERE ID = #{id}";
        }

        public static String updateByExample(Map<String, Object> params, ProviderContext context) {
            StringJoiner set = new StringJoiner(", ", " SET ", "");
            for (Field field : fields(context)) {
                if (!"id".equals(field.getName())) {
                    set.add(column(field) + " = #{record." + field.getName() + "}");
                }
            }
            return "UPDATE " + table(context) + set + where((FilterExample) params.get("example"), "example.");
        }

        public static String deleteByPrimaryKey(Object id, ProviderContext context) {
            return "DELETE FROM " + table(context) + " WHERE ID = #{id}";
        }

        public static String deleteByExample(FilterExample example, ProviderContext context) {
            return "DELETE FROM " + table(context) + where(example, "");
        }

        private static String where(FilterExample example, String prefix) {
            StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
            List<FilterExample.Criterion> criteria = example.getCriteria();
            for (int i = 0; i < criteria.size(); i++) {
                String value = prefix + "criteria[" + i + "].value";
                if (criteria.get(i).isListValue()) {
                    StringJoiner in = new StringJoiner(", ", "(", ")");
                    for (int j = 0; j < ((List<?>) criteria.get(i).getValue()).size(); j++) {
                        in.add("#{" + value + "[" + j + "]}");
                    }
                    where.add(criteria.get(i).getCondition() + " " + in);
                } else {
                    where.add(criteria.get(i).getCondition() + " #{" + value + "}");
                }
            }
            return where + (example.getOrderByClause() == null ? "" : " ORDER BY " + example.getOrderByClause());
        }

        private static Class<?> entity(ProviderContext context) {
            ParameterizedType type = (ParameterizedType) context.getMapperType().getGenericInterfaces()[0];
            return (Class<?>) type.getActualTypeArguments()[0];
        }

        private static String table(ProviderContext context) {
            return snake(entity(context).getSimpleName().replaceAll("PO$", "")).substring(1).toLowerCase();
        }

        private static Field[] fields(ProviderContext context) {
            return Arrays.stream(entity(context).getDeclaredFields())
                    .filter(field -> !Modifier.isStatic(field.getModifiers())).toArray(Field[]::new);
        }

        private static String column(Field field) {
            return snake(field.getName()).toUpperCase();
        }

        private static String snake(String name) {
            return name.replaceAll("([A-Z])", "_$1");
        }
    }
}
