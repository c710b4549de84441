/*
 * Starts the device-management provider as a Spring Boot application with transaction management,
 * scheduled tasks and MyBatis mappers from the DAO package enabled.
 */
package com.raltafen.device.management.provider;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@SpringBootApplication
@EnableTransactionManagement
@MapperScan(basePackages = "com.raltafen.device.management.dal.dao")
@EnableScheduling
public class DeviceManagementServiceApplication {

    public static void main(String[] args) {
        // WebApplicationType.NONE starts no embedded web server, so this process offers no HTTP
        // endpoints of its own.
        new SpringApplicationBuilder(DeviceManagementServiceApplication.class)
                .web(WebApplicationType.NONE)
                .run(args);
    }
}
